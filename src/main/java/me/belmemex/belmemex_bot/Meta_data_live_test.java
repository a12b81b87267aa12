/*
 * A plain data holder with the same fields as Meta_Data plus a hasresponse string and two integer
 * ids, job_app_id and quesId. Every field is public and also has a getter and setter, so it can be
 * reached either way. No accessor checks or converts its value.
 */
package me.belmemex.belmemex_bot;

public class Meta_data_live_test {
    /**
     * Declared with the type Meta_Data; nothing in this class assigns or reads it.
     */
    public static Meta_Data instance;
    public String mp3,resptime,preptime,desc,hasresponse;
    /**
     * All three ints read as 0 until set.
     */
    public int attempts,job_app_id,quesId;

    public int getJob_app_id() {
        return job_app_id;
    }

    public void setJob_app_id(int job_app_id) {
        this.job_app_id = job_app_id;
    }

    public int getQuesId() {
        return quesId;
    }

    public void setQuesId(int quesId) {
        this.quesId = quesId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getHasresponse() {
        return hasresponse;
    }

    public void setHasresponse(String hasresponse) {
        this.hasresponse = hasresponse;
    }

    public String getmp3() {
        return mp3;
    }

    public void setmp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getresptime() {
        return resptime;
    }

    public void setresptime(String resptime) {
        this.resptime = resptime;
    }

    public String getpreptime() {
        return preptime;
    }

    public void setpreptime(String preptime) {
        this.preptime = preptime;
    }

}
