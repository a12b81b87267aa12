package me.belmemex.belmemex_bot;

import java.util.ArrayList;

/**
 * Holds the applicant's interview questions, filled by Practice_test_explanationFragment.
 */
public class Sample_camera {
    public static ArrayList<Meta_data_live_test> sample_list;
}
