package com.alvovan.android.recotest;

public final class R {

    public static final class array {
        public static final int preference_main_settings_language_list = 2130903058;
        public static final int preference_main_settings_language_list_values = 2130903059;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099692;
        public static final int candidate_background = 2131099710;
        public static final int candidate_normal = 2131099711;
        public static final int candidate_other = 2131099712;
        public static final int candidate_recommended = 2131099713;
        public static final int candidate_recommended_background = 2131099714;
        public static final int candidate_red = 2131099715;
        public static final int white = 2131099871;
        public static final int yellow = 2131099877;

        private color() {
        }
    }

    public static final class dimen {
        public static final int candidate_vertical_padding = 2131165272;
        public static final int keyboard_bottom_padding = 2131165360;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int candidate_feedback_background = 2131230868;
        public static final int flag_da = 2131230885;
        public static final int flag_de = 2131230886;
        public static final int flag_en = 2131230887;
        public static final int flag_en_uk = 2131230888;
        public static final int flag_es = 2131230889;
        public static final int flag_fi = 2131230890;
        public static final int flag_fr = 2131230891;
        public static final int flag_ind = 2131230892;
        public static final int flag_it = 2131230893;
        public static final int flag_nb = 2131230894;
        public static final int flag_nl = 2131230895;
        public static final int flag_pt_br = 2131230896;
        public static final int flag_pt_pt = 2131230897;
        public static final int flag_sp = 2131230898;
        public static final int flag_sv = 2131230899;
        public static final int highlight_pressed = 2131230901;
        public static final int highlight_pressed_2 = 2131230902;
        public static final int icon = 2131231062;
        public static final int keyboard_suggest_strip = 2131231108;
        public static final int keyboard_suggest_strip_divider = 2131231109;
        public static final int sym_keyboard_done = 2131231219;

        private drawable() {
        }
    }

    public static final class id {
        public static final int candidates = 2131296432;
        public static final int ink_view = 2131296711;
        public static final int ready_text = 2131296910;
        public static final int ready_text_title = 2131296911;
        public static final int recognized_text_container = 2131296915;
        public static final int recognized_text_title = 2131296916;

        private id() {
        }
    }

    public static final class layout {
        public static final int candidate_preview = 2131492938;
        public static final int candidates = 2131492939;
        public static final int main = 2131493036;
        public static final int simple_list_item_checked = 2131493080;

        private layout() {
        }
    }

    public static final class string {
        public static final int alternatives = 2131755037;
        public static final int app_name = 2131755039;
        public static final int hello = 2131755069;
        public static final int ime_settings = 2131755073;
        public static final int preference_main_settings_autosuggestion_key = 2131755101;
        public static final int preference_main_settings_autosuggestion_on = 2131755102;
        public static final int preference_main_settings_autosuggestion_summary = 2131755103;
        public static final int preference_main_settings_group = 2131755104;
        public static final int preference_main_settings_language_default = 2131755105;
        public static final int preference_main_settings_language_dialog_title = 2131755106;
        public static final int preference_main_settings_language_key = 2131755107;
        public static final int preference_main_settings_language_summary = 2131755108;
        public static final int preference_main_settings_language_title = 2131755109;
        public static final int preference_recognizer_separate_letters_key = 2131755110;
        public static final int preference_recognizer_separate_letters_on = 2131755111;
        public static final int preference_recognizer_separate_letters_summary = 2131755112;
        public static final int preference_recognizer_single_word_only_key = 2131755113;
        public static final int preference_recognizer_single_word_only_on = 2131755114;
        public static final int preference_recognizer_single_word_only_summary = 2131755115;

        private string() {
        }
    }

    public static final class xml {
        public static final int preferences = 2131951621;

        private xml() {
        }
    }

    private R() {
    }
}
