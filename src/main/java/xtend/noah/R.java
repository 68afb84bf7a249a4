package xtend.noah;

public final class R {

    public static final class anim {
        public static final int slide_left=0x7f040000;
        public static final int slide_right=0x7f040001;
    }

    public static final class array {
        public static final int flood_heights=0x7f060002;
        public static final int languages=0x7f060000;
        public static final int locales=0x7f060001;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int add_row_icon=0x7f020000;
        public static final int admin_icon=0x7f020001;
        public static final int welrenix=0x7f020002;
        public static final int app_icon2=0x7f020003;
        public static final int app_logo=0x7f020004;
        public static final int camera_icon=0x7f020005;
        public static final int cancel_icon=0x7f020006;
        public static final int clear=0x7f020007;
        public static final int delete_all_rows_icon=0x7f020008;
        public static final int delete_row_icon=0x7f020009;
        public static final int dialog_warning=0x7f02000a;
        public static final int dost=0x7f02000b;
        public static final int filter=0x7f02000c;
        public static final int flood_icon=0x7f02000d;
        public static final int gps=0x7f02000e;
        public static final int help=0x7f02000f;
        public static final int help_filter=0x7f020010;
        public static final int help_gps=0x7f020011;
        public static final int help_pin=0x7f020012;
        public static final int help_zoom=0x7f020013;
        public static final int ic_delete=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int keyboard=0x7f020017;
        public static final int legend=0x7f020018;
        public static final int legend_icon=0x7f020019;
        public static final int media_flash=0x7f02001a;
        public static final int nababaha=0x7f02001b;
        public static final int new_report_icon=0x7f02001c;
        public static final int next_icon=0x7f02001d;
        public static final int noah=0x7f02001e;
        public static final int options_icon=0x7f02001f;
        public static final int pagasa=0x7f020020;
        public static final int phone_icon=0x7f020021;
        public static final int previous_icon=0x7f020022;
        public static final int refresh=0x7f020023;
        public static final int search=0x7f020024;
        public static final int send_report_icon=0x7f020025;
        public static final int sms_icon=0x7f020026;
        public static final int template_icon=0x7f020027;
        public static final int update_icon=0x7f020028;
        public static final int view_logs_icon=0x7f020029;
        public static final int view_pending_icon=0x7f02002a;
        public static final int web_icon=0x7f02002b;
    }

    public static final class id {
        public static final int about=0x7f080003;
        public static final int about_title=0x7f080001;
        public static final int add=0x7f08001e;
        public static final int welrenix_logo=0x7f080002;
        public static final int cancel=0x7f080013;
        public static final int capture=0x7f08002f;
        public static final int clearFilter=0x7f080047;
        public static final int confirm=0x7f080031;
        public static final int coords=0x7f080005;
        public static final int date=0x7f080004;
        public static final int date_created=0x7f080034;
        public static final int details=0x7f080009;
        public static final int dimensions=0x7f080035;
        public static final int edit=0x7f080044;
        public static final int endCheckBox=0x7f080010;
        public static final int endDate=0x7f080011;
        public static final int exit=0x7f08003e;
        public static final int filter=0x7f080012;
        public static final int floodHeight=0x7f080008;
        public static final int gps_indicator=0x7f08001c;
        public static final int gps_location=0x7f080048;
        public static final int gps_prompt=0x7f08001d;
        public static final int help=0x7f08001f;
        public static final int icon=0x7f080033;
        public static final int imageView=0x7f080032;
        public static final int instructions=0x7f08004a;
        public static final int label=0x7f080042;
        public static final int language=0x7f08003d;
        public static final int layout=0x7f08002e;
        public static final int legend=0x7f080025;
        public static final int legend_pic=0x7f080024;
        public static final int list=0x7f080029;
        public static final int login=0x7f08003c;
        public static final int logo=0x7f080026;
        public static final int main_area=0x7f08002b;
        public static final int row=0x7f08002c;
        public static final int title=0x7f08002d;
        public static final int mapview1=0x7f08001a;
        public static final int maxCheckBox=0x7f08000d;
        public static final int maxHeight=0x7f08000c;
        public static final int minCheckBox=0x7f08000a;
        public static final int minHeight=0x7f08000b;
        public static final int next=0x7f080028;
        public static final int password=0x7f08003b;
        public static final int password_edit=0x7f080040;
        public static final int password_view=0x7f08003f;
        public static final int picLabel=0x7f080006;
        public static final int picture=0x7f080007;
        public static final int preview=0x7f080030;
        public static final int previous=0x7f080041;
        public static final int progressBar=0x7f080023;
        public static final int progress_horizontal=0x7f080037;
        public static final int prompt=0x7f080027;
        public static final int prompt2=0x7f080039;
        public static final int refresh=0x7f08004b;
        public static final int report_id=0x7f080043;
        public static final int results=0x7f080021;
        public static final int scroller=0x7f080000;
        public static final int search=0x7f080022;
        public static final int search_box=0x7f080020;
        public static final int size=0x7f080036;
        public static final int startCheckBox=0x7f08000e;
        public static final int startDate=0x7f08000f;
        public static final int status_text=0x7f080038;
        public static final int step1=0x7f080014;
        public static final int step1img=0x7f080015;
        public static final int step2=0x7f080016;
        public static final int step2img=0x7f080017;
        public static final int step3=0x7f080018;
        public static final int step3img=0x7f080019;
        public static final int template_input=0x7f080045;
        public static final int toggleButton1=0x7f08001b;
        public static final int type_location=0x7f080049;
        public static final int update=0x7f080046;
        public static final int user_name=0x7f08003a;
        public static final int view_holder=0x7f08002a;
    }

    public static final class layout {
        public static final int about_layout=0x7f030000;
        public static final int confirm_layout=0x7f030001;
        public static final int flood_filter_layout=0x7f030002;
        public static final int flood_instructions_layout=0x7f030003;
        public static final int instructions_layout=0x7f030004;
        public static final int map_layout=0x7f030005;
        public static final int type_location_dialog=0x7f030006;
        public static final int view_floods_layout=0x7f030007;
        public static final int xtend_batch_send_wizard=0x7f030008;
        public static final int xtend_bean_wizard=0x7f030009;
        public static final int xtend_bean_wizard2=0x7f03000a;
        public static final int xtend_bean_wizard3=0x7f03000b;
        public static final int xtend_beanheader=0x7f03000c;
        public static final int xtend_beanlist2_wizard=0x7f03000d;
        public static final int xtend_beanlist_wizard=0x7f03000e;
        public static final int xtend_beanrow=0x7f03000f;
        public static final int xtend_beanrow2=0x7f030010;
        public static final int xtend_beanrow3=0x7f030011;
        public static final int xtend_camera_activity=0x7f030012;
        public static final int xtend_image_confirm_activity=0x7f030013;
        public static final int xtend_image_view_activity=0x7f030014;
        public static final int xtend_imagerow=0x7f030015;
        public static final int xtend_list_dialog=0x7f030016;
        public static final int xtend_list_dialog_row=0x7f030017;
        public static final int xtend_loading=0x7f030018;
        public static final int xtend_login=0x7f030019;
        public static final int xtend_mainmenu=0x7f03001a;
        public static final int xtend_media_list_wizard=0x7f03001b;
        public static final int xtend_menurow=0x7f03001c;
        public static final int xtend_passwordprompt=0x7f03001d;
        public static final int xtend_report=0x7f03001e;
        public static final int xtend_report_header_footer=0x7f03001f;
        public static final int xtend_reportlist_wizard=0x7f030020;
        public static final int xtend_reportrow=0x7f030021;
        public static final int xtend_row_data_wizard=0x7f030022;
        public static final int xtend_row_data_wizard2=0x7f030023;
        public static final int xtend_string_wizard=0x7f030024;
        public static final int xtend_template_entry=0x7f030025;
        public static final int xtend_update_wizard=0x7f030026;
    }

    public static final class menu {
        public static final int map_menu=0x7f070000;
        public static final int report_map_menu=0x7f070001;
    }

    public static final class string {
        public static final int add_row=0x7f050018;
        public static final int appPackage=0x7f05000a;
        public static final int app_icon=0x7f050040;
        public static final int app_logo=0x7f050041;
        public static final int app_name=0x7f050009;
        public static final int app_restart=0x7f05002f;
        public static final int back=0x7f05000f;
        public static final int batch_send=0x7f05002a;
        public static final int cancel=0x7f050006;
        public static final int cancel_report=0x7f050015;
        public static final int closing_database=0x7f050030;
        public static final int confirm=0x7f05001e;
        public static final int confirm_batch_send=0x7f05002b;
        public static final int confirm_cancel_report=0x7f050016;
        public static final int confirm_cancel_row=0x7f050017;
        public static final int confirm_delete_row=0x7f05001c;
        public static final int confirm_delete_rows=0x7f05001d;
        public static final int confirm_exit=0x7f050004;
        public static final int confirm_gps_settings=0x7f05003c;
        public static final int confirm_report=0x7f05001f;
        public static final int confirm_use_gps=0x7f05003e;
        public static final int confirm_use_last=0x7f05003d;
        public static final int dataModelClass=0x7f05000b;
        public static final int dataModelFile=0x7f05000e;
        public static final int delete_picture=0x7f050037;
        public static final int delete_pictures=0x7f050038;
        public static final int delete_report=0x7f050027;
        public static final int delete_reports=0x7f050029;
        public static final int delete_row=0x7f05001a;
        public static final int delete_rows=0x7f05001b;
        public static final int editorFactoryClass=0x7f05000d;
        public static final int exit=0x7f050002;
        public static final int gallery_or_photo=0x7f050036;
        public static final int get_from_gallery=0x7f050035;
        public static final int incorrect_password=0x7f05002e;
        public static final int insert_row=0x7f050019;
        public static final int language=0x7f050001;
        public static final int login=0x7f050000;
        public static final int maps_api_key=0x7f05003f;
        public static final int menuClass=0x7f05000c;
        public static final int menuFileName=0x7f050042;
        public static final int next=0x7f050011;
        public static final int no=0x7f050008;
        public static final int no_pictures=0x7f050031;
        public static final int ok=0x7f050005;
        public static final int password=0x7f050003;
        public static final int password_required=0x7f05002c;
        public static final int previous=0x7f050012;
        public static final int prompt_template=0x7f050022;
        public static final int prompt_template_exists=0x7f050023;
        public static final int resend_report=0x7f050026;
        public static final int save=0x7f050010;
        public static final int save_as_pending=0x7f050014;
        public static final int save_as_template=0x7f050013;
        public static final int select_action=0x7f05003a;
        public static final int select_language=0x7f050039;
        public static final int select_report=0x7f05003b;
        public static final int select_sender=0x7f050021;
        public static final int send=0x7f050020;
        public static final int send_report=0x7f050028;
        public static final int take_picture=0x7f050034;
        public static final int take_pictures=0x7f050032;
        public static final int update=0x7f050024;
        public static final int username=0x7f05002d;
        public static final int view_picture=0x7f050033;
        public static final int view_report=0x7f050025;
        public static final int yes=0x7f050007;
    }
}
