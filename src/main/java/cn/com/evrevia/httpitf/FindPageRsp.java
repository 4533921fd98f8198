/*
 * Response model for the find page: three lists, under the JSON keys game, ads and info, of Game,
 * Ads and LiveSiver entries. Each entry holds only strings: an image and a link, plus a title and
 * type for Game, or a title and flag for LiveSiver. The nested classes are static, so Gson can
 * build entries without an outer instance.
 */
package cn.com.evrevia.httpitf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindPageRsp extends BaseRsp {

    @SerializedName("game")
    public List<Game> game;
    @SerializedName("ads")
    public List<Ads> ads;
    /**
     * The JSON key info maps to LiveSiver entries, whose toString prints them under the label
     * Info.
     */
    @SerializedName("info")
    public List<LiveSiver> info;

    @Override
    public String toString() {
        return "FindPageRsp{" +
                "game=" + game +
                ", ads=" + ads +
                ", info=" + info +
                "} " + super.toString();
    }

    public static class Game {
        public String img;
        public String title;
        public String url;
        public String gametype;

        @Override
        public String toString() {
            return "Game{" +
                    "img='" + img + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", gametype='" + gametype + '\'' +
                    '}';
        }
    }

    public static class Ads {
        public String img;
        public String url;

        @Override
        public String toString() {
            return "Ads{" +
                    "img='" + img + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class LiveSiver {
        public String flag;
        public String img;
        public String title;
        public String url;

        @Override
        public String toString() {
            return "Info{" +
                    "flag='" + flag + '\'' +
                    ", img='" + img + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
