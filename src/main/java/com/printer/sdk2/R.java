package com.printer.sdk2;

public final class R {

    private R() {
    }

    public static final class array {
        public static int connect_method = 0x7f030000;

        private array() {
        }
    }

    public static final class color {
        public static int colorAccent = 0x7f060055;
        public static int colorPrimary = 0x7f060057;
        public static int colorPrimaryDark = 0x7f060058;

        private color() {
        }
    }

    public static final class drawable {
        public static int psdk_bg_rect_white = 0x7f08010f;
        public static int psdk_button_bg_oval = 0x7f080110;
        public static int psdk_ic_add = 0x7f080111;
        public static int psdk_ic_return = 0x7f080112;
        public static int psdk_ic_search = 0x7f080113;
        public static int psdk_rectangle_strock = 0x7f080114;

        private drawable() {
        }
    }

    public static final class id {
        public static int add = 0x7f090045;
        public static int back = 0x7f09004d;
        public static int btn_cancel = 0x7f090058;
        public static int btn_ok = 0x7f09005f;
        public static int et_gateway = 0x7f0900b7;
        public static int et_ip = 0x7f0900b8;
        public static int et_netmask = 0x7f0900b9;
        public static int et_port = 0x7f0900ba;
        public static int img_search = 0x7f0900e4;
        public static int list_view = 0x7f090100;
        public static int progress = 0x7f090128;
        public static int progress_search = 0x7f09012c;
        public static int text = 0x7f090192;
        public static int text2 = 0x7f090193;
        public static int text_search = 0x7f090199;
        public static int tv_my_ip = 0x7f0901b8;

        private id() {
        }
    }

    public static final class layout {
        public static int psdk_activity_printer_connect = 0x7f0c005d;
        public static int psdk_dialog_add_device = 0x7f0c005e;
        public static int psdk_dialog_loading = 0x7f0c005f;
        public static int psdk_dialog_set_ip = 0x7f0c0060;
        public static int psdk_widget_text_item = 0x7f0c0061;

        private layout() {
        }
    }

    public static final class string {
        public static int add_device = 0x7f100020;
        public static int change_ip_address = 0x7f100030;
        public static int connect_fail = 0x7f100045;
        public static int connect_lost = 0x7f100046;
        public static int connect_printer = 0x7f100047;
        public static int connected = 0x7f100048;
        public static int connecting = 0x7f100049;
        public static int device_list = 0x7f100162;
        public static int gateway = 0x7f10017c;
        public static int ip_address = 0x7f10017e;
        public static int loading = 0x7f100188;
        public static int my_ip_address = 0x7f10018a;
        public static int netmask = 0x7f10018b;
        public static int permission_not_granted = 0x7f10018e;
        public static int port = 0x7f10018f;
        public static int prompt_invalid_ip = 0x7f100190;
        public static int prompt_invalid_ip_port = 0x7f100191;
        public static int search = 0x7f10019b;
        public static int search_completed = 0x7f10019c;
        public static int searching = 0x7f10019e;
        public static int wifi_not_connect = 0x7f1001a5;

        private string() {
        }
    }
}
