package com.sf.android.musicplayer;

public final class R {
    public static final class drawable {
        public static final int dummy_album_art=0x7f02007f;
        public static final int ic_action_cancel=0x7f020089;
        public static final int ic_action_next=0x7f02008a;
        public static final int ic_action_pause=0x7f02008b;
        public static final int ic_action_pause_over_video=0x7f02008c;
        public static final int ic_action_play=0x7f02008d;
        public static final int ic_action_play_over_video=0x7f02008e;
        public static final int ic_action_previous=0x7f02008f;
        public static final int ic_action_repeat=0x7f020090;
        public static final int ic_action_replay=0x7f020091;
        public static final int ic_action_rewind=0x7f020092;
        public static final int ic_action_shuffle=0x7f020093;
        public static final int ic_action_stop=0x7f020094;
        public static final int ic_stat_playing=0x7f02009b;
    }
    public static final class id {
        public static final int pausebutton=0x7f0900c7;
        public static final int playbutton=0x7f0900c6;
        public static final int rewindbutton=0x7f0900c5;
        public static final int seekBar1=0x7f0900c4;
        public static final int skipbutton=0x7f0900c8;
        public static final int stopbutton=0x7f0900c9;
    }
    public static final class layout {
        public static final int main=0x7f030033;
    }
}
