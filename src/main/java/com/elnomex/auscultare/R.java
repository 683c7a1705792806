package com.elnomex.auscultare;

/**
 * R 클래스는 이 응용 프로그램에 있는 리소스들의 ID 값을 저장하고 있습니다.
 * 이 생성된 R 클래스 안에 있는 상수들을 참조하시면 보다 쉽게 응용 프로그램 리소스들을 찾으실 수 있습니다.
 */
public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f030002;
        public static int purple_200 = 0x7f030010;
        public static int purple_500 = 0x7f030011;
        public static int purple_700 = 0x7f030012;
        public static int teal_200 = 0x7f030014;
        public static int teal_700 = 0x7f030015;
        public static int white = 0x7f030018;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f050058;
        public static int ic_launcher_foreground = 0x7f050059;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_foreground = 0x7f0a0001;
        public static int ic_launcher_round = 0x7f0a0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0c0001;

        private string() {}
    }

    public static final class style {
        public static int Theme_Auscultare = 0x7f0d002e;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;

        private xml() {}
    }
}
