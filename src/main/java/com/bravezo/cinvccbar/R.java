package com.bravezo.cinvccbar;

public final class R {
    public static final class array {
        public static final int phone_types=0x7f090000;
        public static final int phone_types_value=0x7f090001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int bg_edittext=0x7f020000;
        public static final int bg_edittext_focused=0x7f020001;
        public static final int bg_edittext_normal=0x7f020002;
        public static final int button_style=0x7f020003;
        public static final int button_style_pressed=0x7f020004;
        public static final int cloudy=0x7f020005;
        public static final int default_icon=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int linearlayout_border=0x7f020008;
        public static final int linearlayout_tv=0x7f020009;
        public static final int sun=0x7f02000a;
        public static final int tab_address_normal=0x7f02000b;
        public static final int tab_address_pressed=0x7f02000c;
        public static final int tab_bg2=0x7f02000d;
        public static final int tab_find_frd_normal=0x7f02000e;
        public static final int tab_find_frd_pressed=0x7f02000f;
        public static final int tab_settings_normal=0x7f020010;
        public static final int tab_settings_pressed=0x7f020011;
        public static final int tab_weixin_normal=0x7f020012;
        public static final int tab_weixin_pressed=0x7f020013;
        public static final int title_bar=0x7f020014;
    }
    public static final class id {
        public static final int Log_Content=0x7f0b002a;
        public static final int VccBar_Status=0x7f0b002b;
        public static final int action_settings=0x7f0b0035;
        public static final int btn_conn=0x7f0b0000;
        public static final int btn_disconn=0x7f0b0002;
        public static final int btn_exit=0x7f0b001a;
        public static final int btn_send=0x7f0b0001;
        public static final int button_log_empty=0x7f0b0029;
        public static final int button_login=0x7f0b0016;
        public static final int button_makecall=0x7f0b0032;
        public static final int button_ok=0x7f0b002e;
        public static final int button_setbusy=0x7f0b0030;
        public static final int button_setidle=0x7f0b0031;
        public static final int button_setting=0x7f0b0017;
        public static final int button_switch=0x7f0b0005;
        public static final int button_wrapup=0x7f0b002f;
        public static final int edit_agentID=0x7f0b0014;
        public static final int edit_password=0x7f0b0015;
        public static final int edit_server=0x7f0b0012;
        public static final int edit_target=0x7f0b000d;
        public static final int edit_title=0x7f0b0019;
        public static final int edit_vccID=0x7f0b0013;
        public static final int id_content=0x7f0b001c;
        public static final int id_tab_address=0x7f0b0021;
        public static final int id_tab_address_img=0x7f0b0022;
        public static final int id_tab_frd=0x7f0b001f;
        public static final int id_tab_frd_img=0x7f0b0020;
        public static final int id_tab_setting=0x7f0b0023;
        public static final int id_tab_setting_img=0x7f0b0024;
        public static final int id_tab_weixin=0x7f0b001d;
        public static final int id_tab_weixin_img=0x7f0b001e;
        public static final int item_btn=0x7f0b0010;
        public static final int llBtns=0x7f0b0026;
        public static final int password_text=0x7f0b000c;
        public static final int popContain=0x7f0b0033;
        public static final int scrollView=0x7f0b0027;
        public static final int spin_type=0x7f0b000f;
        public static final int test_condition=0x7f0b0011;
        public static final int text_content=0x7f0b0028;
        public static final int textView=0x7f0b0018;
        public static final int textView1=0x7f0b0006;
        public static final int textView_Status=0x7f0b000b;
        public static final int textView_content=0x7f0b0004;
        public static final int textView_time=0x7f0b002d;
        public static final int tv_main=0x7f0b0003;
        public static final int username_text=0x7f0b000e;
        public static final int username_value=0x7f0b001b;
        public static final int vccBar_Status=0x7f0b0025;
        public static final int vccbar=0x7f0b0007;
        public static final int vcc_Content=0x7f0b0009;
        public static final int vcc_Status=0x7f0b000a;
        public static final int vcc_condition=0x7f0b0008;
        public static final int webContain=0x7f0b0034;
        public static final int webView1=0x7f0b002c;
    }
    public static final class layout {
        public static final int activity_httpjson=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_socketio=0x7f030002;
        public static final int activity_vcc_bar=0x7f030003;
        public static final int alert_dialog_dtmf=0x7f030004;
        public static final int alert_dialog_text_entry=0x7f030005;
        public static final int button=0x7f030006;
        public static final int dialbutton=0x7f030007;
        public static final int inputtest=0x7f030008;
        public static final int login=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int mainvccbar_tile=0x7f03000b;
        public static final int makecall_dialog=0x7f03000c;
        public static final int myspinner=0x7f03000d;
        public static final int tab_activity_main=0x7f03000e;
        public static final int tab_bottom=0x7f03000f;
        public static final int tab_tab1=0x7f030010;
        public static final int tab_tab2=0x7f030011;
        public static final int tab_tab3=0x7f030012;
        public static final int tab_tab4=0x7f030013;
        public static final int tab_top=0x7f030014;
        public static final int test=0x7f030015;
        public static final int thread_samle=0x7f030016;
        public static final int vccbar=0x7f030017;
        public static final int vccbar_config=0x7f030018;
        public static final int vccbar_popwin=0x7f030019;
        public static final int web_main=0x7f03001a;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
        public static final int vcc_bar=0x7f0a0001;
    }
    public static final class raw {
        public static final int end=0x7f050000;
        public static final int oldphone_mono=0x7f050001;
        public static final int reqfailure=0x7f050002;
        public static final int ringback=0x7f050003;
        public static final int toy_mono=0x7f050004;
    }
    public static final class string {
        public static final int ErrorCode_2100=0x7f060000;
        public static final int ErrorCode_2101=0x7f060001;
        public static final int ErrorCode_2102=0x7f060002;
        public static final int ErrorCode_2110=0x7f060003;
        public static final int ErrorCode_2111=0x7f060004;
        public static final int ErrorCode_2112=0x7f060005;
        public static final int ErrorCode_2113=0x7f060006;
        public static final int ErrorCode_2114=0x7f060007;
        public static final int ErrorCode_2115=0x7f060008;
        public static final int ErrorCode_2116=0x7f060009;
        public static final int ErrorCode_2117=0x7f06000a;
        public static final int ErrorCode_2118=0x7f06000b;
        public static final int ErrorCode_2119=0x7f06000c;
        public static final int ErrorCode_2120=0x7f06000d;
        public static final int ErrorCode_2121=0x7f06000e;
        public static final int ErrorCode_2122=0x7f06000f;
        public static final int ErrorCode_2123=0x7f060010;
        public static final int ErrorCode_2124=0x7f060011;
        public static final int ErrorCode_2125=0x7f060012;
        public static final int ErrorCode_2126=0x7f060013;
        public static final int ErrorCode_2130=0x7f060014;
        public static final int ErrorCode_2131=0x7f060015;
        public static final int ErrorCode_2132=0x7f060016;
        public static final int ErrorCode_2133=0x7f060017;
        public static final int ErrorCode_2134=0x7f060018;
        public static final int ErrorCode_2135=0x7f060019;
        public static final int ErrorCode_2136=0x7f06001a;
        public static final int ErrorCode_2137=0x7f06001b;
        public static final int ErrorCode_2138=0x7f06001c;
        public static final int ErrorCode_2140=0x7f06001d;
        public static final int ErrorCode_2141=0x7f06001e;
        public static final int ErrorCode_2143=0x7f06001f;
        public static final int ErrorCode_4000=0x7f060020;
        public static final int ErrorCode_4001=0x7f060021;
        public static final int ErrorCode_4002=0x7f060022;
        public static final int ErrorCode_4003=0x7f060023;
        public static final int ErrorCode_4004=0x7f060024;
        public static final int ErrorCode_4005=0x7f060025;
        public static final int ErrorCode_4006=0x7f060026;
        public static final int ErrorCode_4007=0x7f060027;
        public static final int ErrorCode_4008=0x7f060028;
        public static final int ErrorCode_4300=0x7f060029;
        public static final int ErrorCode_4301=0x7f06002a;
        public static final int ErrorCode_4302=0x7f06002b;
        public static final int ErrorCode_4303=0x7f06002c;
        public static final int ErrorCode_4305=0x7f06002d;
        public static final int ErrorCode_4309=0x7f06002e;
        public static final int ErrorCode_4360=0x7f06002f;
        public static final int ErrorCode_4361=0x7f060030;
        public static final int ErrorCode_4362=0x7f060031;
        public static final int ErrorCode_4363=0x7f060032;
        public static final int ErrorCode_4364=0x7f060033;
        public static final int ErrorCode_4400=0x7f060034;
        public static final int ErrorCode_4401=0x7f060035;
        public static final int ErrorCode_4402=0x7f060036;
        public static final int ErrorCode_4403=0x7f060037;
        public static final int ErrorCode_4404=0x7f060038;
        public static final int ErrorCode_4405=0x7f060039;
        public static final int ErrorCode_4407=0x7f06003a;
        public static final int ErrorCode_4408=0x7f06003b;
        public static final int ErrorCode_4409=0x7f06003c;
        public static final int ErrorCode_4410=0x7f06003d;
        public static final int ErrorCode_4411=0x7f06003e;
        public static final int ErrorCode_4412=0x7f06003f;
        public static final int ErrorCode_4413=0x7f060040;
        public static final int ErrorCode_4450=0x7f060041;
        public static final int ErrorCode_4451=0x7f060042;
        public static final int ErrorCode_4452=0x7f060043;
        public static final int ErrorCode_4453=0x7f060044;
        public static final int ErrorCode_4454=0x7f060045;
        public static final int ErrorCode_4455=0x7f060046;
        public static final int ErrorCode_4456=0x7f060047;
        public static final int ErrorCode_4457=0x7f060048;
        public static final int ErrorCode_4458=0x7f060049;
        public static final int ErrorCode_4459=0x7f06004a;
        public static final int ErrorCode_4600=0x7f06004b;
        public static final int ErrorCode_4601=0x7f06004c;
        public static final int ErrorCode_4602=0x7f06004d;
        public static final int ErrorCode_4603=0x7f06004e;
        public static final int ErrorCode_4604=0x7f06004f;
        public static final int ErrorCode_4605=0x7f060050;
        public static final int ErrorCode_4606=0x7f060051;
        public static final int ErrorCode_4607=0x7f060052;
        public static final int ErrorCode_4608=0x7f060053;
        public static final int action_settings=0x7f060055;
        public static final int app_name=0x7f060054;
        public static final int hello_world=0x7f060056;
        public static final int server_ip=0x7f060057;
        public static final int server_port=0x7f060058;
        public static final int title_activity_vcc_bar=0x7f060059;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int tv_style1=0x7f080002;
        public static final int tv_style2=0x7f080003;
    }
    public static final class xml {
        public static final int bravezo_settings=0x7f040000;
    }
}
