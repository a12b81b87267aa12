/*
 * A plain data holder for four strings (mp3, resptime, preptime, desc) and an attempt count, each
 * read and written through its own getter and setter. No setter validates, copies or converts its
 * value.
 */
package me.belmemex.belmemex_bot;

public class Meta_Data {
    /**
     * Static slot of the class's own type; nothing in this class assigns or reads it.
     */
    public static Meta_Data instance;
    /**
     * Package-private, so code in the same package can read and write these without the accessors.
     */
    String mp3,resptime,preptime,desc;
    public int attempts;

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
