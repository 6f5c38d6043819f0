package jp.co.gartelor.takami.mytakamilibs;

public final class R {
    public static final class attr {
        public static final int app_anime=0x7f010012;
        public static final int app_id=0x7f010015;
        public static final int app_myid=0x7f010011;
        public static final int app_name=0x7f010013;
        public static final int app_url=0x7f010014;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int appicon_padding=0x7f08006d;
        public static final int appicon_size=0x7f08006e;
    }
    public static final class drawable {
        public static final int _ic_pro=0x7f020001;
        public static final int _ic_retro=0x7f020002;
        public static final int _ic_ringtone=0x7f020003;
        public static final int ic_launcher=0x7f0200d1;
        public static final int icon_hiduke=0x7f0200de;
        public static final int icon_jidai=0x7f0200df;
        public static final int icon_neon=0x7f0200e0;
        public static final int icon_oekaki=0x7f0200e1;
        public static final int icon_omoshiro=0x7f0200e2;
        public static final int icon_pix=0x7f0200e3;
        public static final int icon_spline=0x7f0200e4;
    }
    public static final class id {
        public static final int appBar1=0x7f0d00c6;
        public static final int appBar2=0x7f0d00cf;
        public static final int appIconView1=0x7f0d00c9;
        public static final int appIconView10=0x7f0d00d0;
        public static final int appIconView11=0x7f0d00c7;
        public static final int appIconView2=0x7f0d00ca;
        public static final int appIconView3=0x7f0d00cb;
        public static final int appIconView4=0x7f0d00cc;
        public static final int appIconView6=0x7f0d00cd;
        public static final int appIconView7=0x7f0d00ce;
        public static final int appIconView8=0x7f0d00c8;
        public static final int appIconView9=0x7f0d00d1;
        public static final int blockScrollView1=0x7f0d00c5;
    }
    public static final class integer {
        public static final int _app_id_retro=0x7f0b000b;
        public static final int app_id_dot=0x7f0b0004;
        public static final int app_id_hiduke=0x7f0b0002;
        public static final int app_id_jidai=0x7f0b0006;
        public static final int app_id_jidaiF=0x7f0b0005;
        public static final int app_id_neon=0x7f0b0003;
        public static final int app_id_oekaki=0x7f0b0001;
        public static final int app_id_omoshiro=0x7f0b0008;
        public static final int app_id_pro=0x7f0b0009;
        public static final int app_id_ringtone=0x7f0b000a;
        public static final int app_id_spline=0x7f0b0007;
    }
    public static final class layout {
        public static final int layout_apps=0x7f03003b;
    }
    public static final class menu {
        public static final int main=0x7f0e0002;
    }
    public static final class string {
        public static final int _app_name_retro=0x7f090103;
        public static final int _app_url_retro=0x7f0900f1;
        public static final int app_name=0x7f090000;
        public static final int app_name_dot=0x7f0900fa;
        public static final int app_name_hiduke=0x7f0900f8;
        public static final int app_name_jidai=0x7f0900fc;
        public static final int app_name_jidaiF=0x7f0900fb;
        public static final int app_name_neon=0x7f0900f9;
        public static final int app_name_oekaki=0x7f0900f7;
        public static final int app_name_omoshiro=0x7f090100;
        public static final int app_name_pro=0x7f090101;
        public static final int app_name_ringtone=0x7f090102;
        public static final int app_name_spline=0x7f0900fd;
        public static final int app_url_dot=0x7f0900ea;
        public static final int app_url_hiduke=0x7f0900e8;
        public static final int app_url_jidai=0x7f0900ec;
        public static final int app_url_jidaiF=0x7f0900eb;
        public static final int app_url_neon=0x7f0900e9;
        public static final int app_url_oekaki=0x7f0900e7;
        public static final int app_url_omoshiro=0x7f0900ee;
        public static final int app_url_pro=0x7f0900ef;
        public static final int app_url_ringtone=0x7f0900f0;
        public static final int app_url_spline=0x7f0900ed;
        public static final int dialog_cancel=0x7f0900f3;
        public static final int dialog_default_message=0x7f0900f6;
        public static final int dialog_default_title=0x7f0900f5;
        public static final int dialog_ok=0x7f0900f2;
        public static final int lib_write_file_failed=0x7f0900ff;
        public static final int lib_write_file_succes=0x7f0900fe;
        public static final int not_support_billing=0x7f090104;
        public static final int progress_wait=0x7f0900f4;
    }
    public static final class style {
        public static final int AppIconTheme=0x7f0a0008;
    }
    public static final class styleable {
        public static final int[] AppIconView = { 0x7f010013, 0x7f010014, 0x7f010015 };
        public static final int AppIconView_app_id=2;
        public static final int AppIconView_app_name=0;
        public static final int AppIconView_app_url=1;
        public static final int[] AppsScrollView = { 0x7f010011, 0x7f010012 };
        public static final int AppsScrollView_app_anime=1;
        public static final int AppsScrollView_app_myid=0;
    }
    public static final class anim {
        public static final int slide_to_left=0x7f04000f;
        public static final int zoomin=0x7f040017;
        public static final int zoomout=0x7f040018;
    }
}
