package com.soldaria.caloriecounter;

public final class R {
    public static final class styleable {
        /** 
         * Attributes that can be used with a BodyParameterView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #BodyParameterView_isStatic com.soldaria.caloriecounter:isStatic}</code></td><td></td></tr>
         * <tr><td><code>{@link #BodyParameterView_metricUnit com.soldaria.caloriecounter:metricUnit}</code></td><td></td></tr>
         * <tr><td><code>{@link #BodyParameterView_title com.soldaria.caloriecounter:title}</code></td><td></td></tr>
         * <tr><td><code>{@link #BodyParameterView_unitsLeft com.soldaria.caloriecounter:unitsLeft}</code></td><td></td></tr>
         * </table>
         * @see #BodyParameterView_isStatic
         * @see #BodyParameterView_metricUnit
         * @see #BodyParameterView_title
         * @see #BodyParameterView_unitsLeft
         */
        public static final int[] BodyParameterView = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#isStatic}
          * attribute's value can be found in the {@link #BodyParameterView} array.
          * 
          * @attr name com.soldaria.caloriecounter:isStatic
          */
        public static final int BodyParameterView_isStatic = 3;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#metricUnit}
          * attribute's value can be found in the {@link #BodyParameterView} array.
          * 
          * @attr name com.soldaria.caloriecounter:metricUnit
          */
        public static final int BodyParameterView_metricUnit = 1;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#title}
          * attribute's value can be found in the {@link #BodyParameterView} array.
          * 
          * @attr name com.soldaria.caloriecounter:title
          */
        public static final int BodyParameterView_title = 0;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#unitsLeft}
          * attribute's value can be found in the {@link #BodyParameterView} array.
          * 
          * @attr name com.soldaria.caloriecounter:unitsLeft
          */
        public static final int BodyParameterView_unitsLeft = 2;
        /** 
         * Attributes that can be used with a DynamicListView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #DynamicListView_dragndrop_background com.soldaria.caloriecounter:dragndrop_background}</code></td><td></td></tr>
         * <tr><td><code>{@link #DynamicListView_expanded_height com.soldaria.caloriecounter:expanded_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #DynamicListView_grabber com.soldaria.caloriecounter:grabber}</code></td><td></td></tr>
         * <tr><td><code>{@link #DynamicListView_normal_height com.soldaria.caloriecounter:normal_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #DynamicListView_remove_mode com.soldaria.caloriecounter:remove_mode}</code></td><td></td></tr>
         * </table>
         * @see #DynamicListView_dragndrop_background
         * @see #DynamicListView_expanded_height
         * @see #DynamicListView_grabber
         * @see #DynamicListView_normal_height
         * @see #DynamicListView_remove_mode
         */
        public static final int[] DynamicListView = {
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f
        };
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#dragndrop_background}
          * attribute's value can be found in the {@link #DynamicListView} array.
          * 
          * @attr name com.soldaria.caloriecounter:dragndrop_background
          */
        public static final int DynamicListView_dragndrop_background = 3;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#expanded_height}
          * attribute's value can be found in the {@link #DynamicListView} array.
          * 
          * @attr name com.soldaria.caloriecounter:expanded_height
          */
        public static final int DynamicListView_expanded_height = 1;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#grabber}
          * attribute's value can be found in the {@link #DynamicListView} array.
          * 
          * @attr name com.soldaria.caloriecounter:grabber
          */
        public static final int DynamicListView_grabber = 2;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#normal_height}
          * attribute's value can be found in the {@link #DynamicListView} array.
          * 
          * @attr name com.soldaria.caloriecounter:normal_height
          */
        public static final int DynamicListView_normal_height = 0;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#remove_mode}
          * attribute's value can be found in the {@link #DynamicListView} array.
          * 
          * @attr name com.soldaria.caloriecounter:remove_mode
          */
        public static final int DynamicListView_remove_mode = 4;
        /** 
         * Attributes that can be used with a TwoLinesListItem.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TwoLinesListItem_dataType com.soldaria.caloriecounter:dataType}</code></td><td></td></tr>
         * <tr><td><code>{@link #TwoLinesListItem_mutable com.soldaria.caloriecounter:mutable}</code></td><td></td></tr>
         * <tr><td><code>{@link #TwoLinesListItem_primaryText com.soldaria.caloriecounter:primaryText}</code></td><td></td></tr>
         * <tr><td><code>{@link #TwoLinesListItem_secondaryText com.soldaria.caloriecounter:secondaryText}</code></td><td></td></tr>
         * </table>
         * @see #TwoLinesListItem_dataType
         * @see #TwoLinesListItem_mutable
         * @see #TwoLinesListItem_primaryText
         * @see #TwoLinesListItem_secondaryText
         */
        public static final int[] TwoLinesListItem = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#dataType}
          * attribute's value can be found in the {@link #TwoLinesListItem} array.
          * 
          * @attr name com.soldaria.caloriecounter:dataType
          */
        public static final int TwoLinesListItem_dataType = 3;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#mutable}
          * attribute's value can be found in the {@link #TwoLinesListItem} array.
          * 
          * @attr name com.soldaria.caloriecounter:mutable
          */
        public static final int TwoLinesListItem_mutable = 2;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#primaryText}
          * attribute's value can be found in the {@link #TwoLinesListItem} array.
          * 
          * @attr name com.soldaria.caloriecounter:primaryText
          */
        public static final int TwoLinesListItem_primaryText = 0;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#secondaryText}
          * attribute's value can be found in the {@link #TwoLinesListItem} array.
          * 
          * @attr name com.soldaria.caloriecounter:secondaryText
          */
        public static final int TwoLinesListItem_secondaryText = 1;
        /** 
         * Attributes that can be used with a VerticalTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #VerticalTextView_text com.soldaria.caloriecounter:text}</code></td><td></td></tr>
         * <tr><td><code>{@link #VerticalTextView_textColor com.soldaria.caloriecounter:textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #VerticalTextView_textSize com.soldaria.caloriecounter:textSize}</code></td><td></td></tr>
         * </table>
         * @see #VerticalTextView_text
         * @see #VerticalTextView_textColor
         * @see #VerticalTextView_textSize
         */
        public static final int[] VerticalTextView = {
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#text}
          * attribute's value can be found in the {@link #VerticalTextView} array.
          * 
          * @attr name com.soldaria.caloriecounter:text
          */
        public static final int VerticalTextView_text = 0;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#textColor}
          * attribute's value can be found in the {@link #VerticalTextView} array.
          * 
          * @attr name com.soldaria.caloriecounter:textColor
          */
        public static final int VerticalTextView_textColor = 1;
        /**
          * <p>This symbol is the offset where the {@link com.soldaria.caloriecounter.R.attr#textSize}
          * attribute's value can be found in the {@link #VerticalTextView} array.
          * 
          * @attr name com.soldaria.caloriecounter:textSize
          */
        public static final int VerticalTextView_textSize = 2;
        
        public static final int[] ViewfinderView = {
        };
    };
    public static final class xml {
        public static final int preferences=0x7f050000;
    };
    public static final class style {
        public static final int BodyParameter=0x7f0b0036;
        public static final int BodyParameter_Left=0x7f0b0037;
        public static final int BodyParameter_Right=0x7f0b0038;
        public static final int Button=0x7f0b000c;
        public static final int Button_Blue=0x7f0b000d;
        public static final int Button_Red=0x7f0b000e;
        public static final int FoodDetailsNutrition=0x7f0b0031;
        public static final int FoodDetailsNutrition_Label=0x7f0b0032;
        public static final int FoodDetailsNutrition_Value=0x7f0b0033;
        public static final int FoodRatingBar=0x7f0b0034;
        public static final int LabelBMI=0x7f0b0039;
        public static final int LikeAListItem=0x7f0b0008;
        public static final int ListDelimiter=0x7f0b0009;
        public static final int ListDelimiter_Green=0x7f0b000b;
        public static final int ListDelimiter_White=0x7f0b000a;
        public static final int ListItem=0x7f0b0007;
        public static final int ListItemWrapper=0x7f0b0045;
        public static final int ListView=0x7f0b0006;
        public static final int NutritionInfo_BottomPart=0x7f0b0022;
        public static final int NutritionInfo_BottomPart_DynamicColumn=0x7f0b0026;
        public static final int NutritionInfo_BottomPart_DynamicColumn_Child=0x7f0b0028;
        public static final int NutritionInfo_BottomPart_DynamicColumn_Group=0x7f0b0027;
        public static final int NutritionInfo_BottomPart_FixedColumn=0x7f0b0023;
        public static final int NutritionInfo_BottomPart_FixedColumn_Child=0x7f0b0025;
        public static final int NutritionInfo_BottomPart_FixedColumn_Group=0x7f0b0024;
        public static final int NutritionInfo_GroupPart=0x7f0b001f;
        public static final int NutritionInfo_GroupPart_Child=0x7f0b0021;
        public static final int NutritionInfo_GroupPart_Group=0x7f0b0020;
        public static final int NutritionInfo_HeaderCell=0x7f0b0012;
        public static final int NutritionInfo_HeaderCell_DynamicColumnName=0x7f0b0015;
        public static final int NutritionInfo_HeaderCell_FixedColumnName=0x7f0b0014;
        public static final int NutritionInfo_HeaderCell_TableName=0x7f0b0013;
        public static final int NutritionInfo_TopPart=0x7f0b0016;
        public static final int NutritionInfo_TopPart_Even=0x7f0b0017;
        public static final int NutritionInfo_TopPart_Even_DynamicColumn=0x7f0b001a;
        public static final int NutritionInfo_TopPart_Even_FixedColumn=0x7f0b0019;
        public static final int NutritionInfo_TopPart_Even_RowName=0x7f0b0018;
        public static final int NutritionInfo_TopPart_Odd=0x7f0b001b;
        public static final int NutritionInfo_TopPart_Odd_DynamicColumn=0x7f0b001e;
        public static final int NutritionInfo_TopPart_Odd_FixedColumn=0x7f0b001d;
        public static final int NutritionInfo_TopPart_Odd_RowName=0x7f0b001c;
        public static final int ProgressOutlineLabel=0x7f0b002d;
        public static final int ProgressOutlineLabel_Blue=0x7f0b002f;
        public static final int ProgressOutlineLabel_Green=0x7f0b002e;
        public static final int ProgressPercent=0x7f0b0030;
        public static final int PurchaseButton=0x7f0b0043;
        public static final int PurchaseLabel=0x7f0b0044;
        public static final int SectionTitle=0x7f0b000f;
        public static final int SectionTitle_Green=0x7f0b0010;
        public static final int SectionTitle_Orange=0x7f0b0011;
        public static final int SeekBar_bmi=0x7f0b003b;
        public static final int SendReport=0x7f0b0035;
        public static final int TabTitle=0x7f0b0000;
        public static final int TabTitle_Activity=0x7f0b0001;
        public static final int TabTitle_Diary=0x7f0b0003;
        public static final int TabTitle_Food=0x7f0b0002;
        public static final int TabTitle_Summary=0x7f0b0004;
        public static final int TableItem=0x7f0b0029;
        public static final int Theme_CalorieCounter=0x7f0b0046;
        public static final int TitleMore=0x7f0b0005;
        public static final int TitleTableItem=0x7f0b002a;
        public static final int TitleTableItem_Blue=0x7f0b002c;
        public static final int TitleTableItem_Green=0x7f0b002b;
        public static final int ToggleButton=0x7f0b003c;
        public static final int ToggleButtonGray=0x7f0b0040;
        public static final int ToggleButtonGray_left=0x7f0b0041;
        public static final int ToggleButtonGray_right=0x7f0b0042;
        public static final int ToggleButton_left=0x7f0b003d;
        public static final int ToggleButton_middle=0x7f0b003e;
        public static final int ToggleButton_right=0x7f0b003f;
        public static final int ValueBMI=0x7f0b003a;
    };
    public static final class string {
        public static final int BMI_component=0x7f090146;
        public static final int about_btn_visit=0x7f090192;
        public static final int about_button=0x7f090188;
        public static final int about_site=0x7f090193;
        public static final int about_text=0x7f090191;
        public static final int about_title=0x7f090190;
        public static final int activities_screen_button=0x7f09018d;
        public static final int addNewProfile=0x7f090073;
        public static final int app_name=0x7f090000;
        public static final int app_name_scanner=0x7f090201;
        public static final int app_picker_name=0x7f090202;
        public static final int birthday=0x7f09008f;
        public static final int blood_pressure_info=0x7f090178;
        public static final int blood_sugar_info=0x7f090179;
        public static final int bmi_info=0x7f090148;
        public static final int bmi_label=0x7f090147;
        public static final int body_parts_info=0x7f09017a;
        public static final int bookmark_picker_name=0x7f090203;
        public static final int breakfast=0x7f09009a;
        public static final int burned=0x7f09016e;
        public static final int burned_calories_info=0x7f09017f;
        public static final int burned_vs_eaten_info=0x7f090177;
        public static final int button_activity_summary=0x7f090168;
        public static final int button_add=0x7f090037;
        public static final int button_add_activity=0x7f090033;
        public static final int button_add_activity_plan=0x7f090038;
        public static final int button_add_calendar=0x7f090204;
        public static final int button_add_contact=0x7f090205;
        public static final int button_add_custom_food=0x7f090041;
        public static final int button_add_day=0x7f09003a;
        public static final int button_add_diet=0x7f090039;
        public static final int button_add_dimension_values=0x7f090044;
        public static final int button_add_food=0x7f090042;
        public static final int button_add_ingredient=0x7f09013b;
        public static final int button_add_own_recipe=0x7f09013a;
        public static final int button_back=0x7f090206;
        public static final int button_barcode_scanner=0x7f090132;
        public static final int button_blood_pressure=0x7f09014b;
        public static final int button_blood_sugar=0x7f09014c;
        public static final int button_bodytracker=0x7f090149;
        public static final int button_book_search=0x7f090207;
        public static final int button_breakfast=0x7f090127;
        public static final int button_burned_calories=0x7f0901a7;
        public static final int button_cancel=0x7f090208;
        public static final int button_clipboard_empty=0x7f090209;
        public static final int button_custom_food=0x7f090131;
        public static final int button_custom_product_search=0x7f09020a;
        public static final int button_delete=0x7f09003e;
        public static final int button_delete_food=0x7f090043;
        public static final int button_dial=0x7f09020b;
        public static final int button_diary_summary=0x7f090167;
        public static final int button_dinner=0x7f090129;
        public static final int button_done=0x7f09020c;
        public static final int button_edit=0x7f09016a;
        public static final int button_facebook_post=0x7f09001b;
        public static final int button_favorites=0x7f090035;
        public static final int button_food_brands=0x7f090135;
        public static final int button_food_categories=0x7f090134;
        public static final int button_food_summary=0x7f090169;
        public static final int button_get_directions=0x7f09020d;
        public static final int button_google_shopper=0x7f09020e;
        public static final int button_health=0x7f09014a;
        public static final int button_help=0x7f0900b6;
        public static final int button_i_ate_this=0x7f09003c;
        public static final int button_i_did_this=0x7f09003b;
        public static final int button_live_support=0x7f0900b7;
        public static final int button_lunch=0x7f090128;
        public static final int button_mms=0x7f09020f;
        public static final int button_mood=0x7f09014d;
        public static final int button_nutrient_intake=0x7f0901a8;
        public static final int button_nutrition_info=0x7f090040;
        public static final int button_ok=0x7f090210;
        public static final int button_own_recipes=0x7f090139;
        public static final int button_photos=0x7f090138;
        public static final int button_quick_add=0x7f090036;
        public static final int button_recipes=0x7f090133;
        public static final int button_restaurants_and_chains=0x7f090136;
        public static final int button_save=0x7f09003d;
        public static final int button_search_activity=0x7f090034;
        public static final int button_search_food=0x7f090130;
        public static final int button_send_report=0x7f09003f;
        public static final int button_snacks=0x7f09012a;
        public static final int button_subscriptions=0x7f0900b8;
        public static final int button_supermarkets=0x7f090137;
        public static final int button_twitter_post=0x7f09001c;
        public static final int button_upgrade_to_pro=0x7f0900b9;
        public static final int calcium=0x7f0900ce;
        public static final int calendar_date_format=0x7f090008;
        public static final int calendar_today=0x7f090007;
        public static final int calories=0x7f0900d7;
        public static final int calories2=0x7f0900d8;
        public static final int calories_is_invalid=0x7f090087;
        public static final int calories_total=0x7f0900d9;
        public static final int cancel=0x7f090002;
        public static final int carbohydrates=0x7f0900d0;
        public static final int carbohydrates_g=0x7f0900de;
        public static final int carbohydrates_is_invalid=0x7f09008a;
        public static final int carbs=0x7f0900d1;
        public static final int cell_activities_calories_burned=0x7f090114;
        public static final int cell_amount=0x7f090116;
        public static final int cell_breakfast=0x7f090119;
        public static final int cell_calories=0x7f090117;
        public static final int cell_consumed=0x7f090113;
        public static final int cell_daily_goal=0x7f090112;
        public static final int cell_dinner=0x7f09011b;
        public static final int cell_lunch=0x7f09011a;
        public static final int cell_remaining=0x7f090115;
        public static final int cell_snacks=0x7f09011c;
        public static final int cell_table_name=0x7f090111;
        public static final int cell_time=0x7f090118;
        public static final int centimetre_format=0x7f0900ff;
        public static final int cfCancel=0x7f0901ea;
        public static final int cfDelete=0x7f0901e9;
        public static final int cfDeleteDayMessage=0x7f0901ec;
        public static final int cfDeleteDietMessage=0x7f0901ed;
        public static final int cfDeletePhotoMessage=0x7f0901ee;
        public static final int cfDeleteTitle=0x7f0901eb;
        public static final int change_password=0x7f09007b;
        public static final int cholesterol=0x7f0900c9;
        public static final int close=0x7f090003;
        public static final int column_calcium=0x7f0900eb;
        public static final int column_cholesterol=0x7f0900e4;
        public static final int column_fiber=0x7f0900e7;
        public static final int column_iron=0x7f0900ec;
        public static final int column_potassium=0x7f0900e6;
        public static final int column_sodium=0x7f0900e5;
        public static final int column_sugar=0x7f0900e8;
        public static final int column_trans_fat=0x7f0900e3;
        public static final int column_vitamin_a=0x7f0900e9;
        public static final int column_vitamin_c=0x7f0900ea;
        public static final int com_soldaria_caloriecounter_ui_summary_activities_BurnedCaloriesChartActivity=0x7f0901a6;
        public static final int com_soldaria_caloriecounter_ui_summary_activities_PlanVsFactChartActivity=0x7f0901a5;
        public static final int com_soldaria_caloriecounter_ui_summary_diary_BloodPressureChartActivity=0x7f0901a2;
        public static final int com_soldaria_caloriecounter_ui_summary_diary_BloodSugarChartActivity=0x7f0901a1;
        public static final int com_soldaria_caloriecounter_ui_summary_diary_BodyChartActivity=0x7f0901a3;
        public static final int com_soldaria_caloriecounter_ui_summary_diary_MoodChartActivity=0x7f0901a4;
        public static final int com_soldaria_caloriecounter_ui_summary_diary_WeightChartActivity=0x7f0901a0;
        public static final int com_soldaria_caloriecounter_ui_summary_food_BurnedVsEatenChartActivity=0x7f09019d;
        public static final int com_soldaria_caloriecounter_ui_summary_food_NutrientIntakeChartActivity=0x7f09019f;
        public static final int com_soldaria_caloriecounter_ui_summary_food_PieChartActivity=0x7f09019c;
        public static final int com_soldaria_caloriecounter_ui_summary_food_WaterIntakeChartActivity=0x7f09019e;
        public static final int confirm_password=0x7f090079;
        public static final int confirm_password_hint=0x7f09007a;
        public static final int confirmation=0x7f0900af;
        public static final int contents_contact=0x7f090211;
        public static final int contents_email=0x7f090212;
        public static final int contents_location=0x7f090213;
        public static final int contents_phone=0x7f090214;
        public static final int contents_sms=0x7f090215;
        public static final int contents_text=0x7f090216;
        public static final int day=0x7f09016b;
        public static final int delete=0x7f0900a8;
        public static final int delete_profile_warning=0x7f0900aa;
        public static final int diary_screen_button=0x7f09018e;
        public static final int dinner=0x7f09009c;
        public static final int disclaimer_button=0x7f090189;
        public static final int drunk_water=0x7f090170;
        public static final int eaten=0x7f09016f;
        public static final int email=0x7f09007c;
        public static final int email_hint=0x7f09007d;
        public static final int email_info=0x7f09007e;
        public static final int email_is_invalid=0x7f090084;
        public static final int email_remind_password_message=0x7f090125;
        public static final int email_remind_password_subject=0x7f090124;
        public static final int enter_password=0x7f0900b2;
        public static final int error_create_own_food=0x7f0901b2;
        public static final int error_delete_own_food=0x7f0901b4;
        public static final int error_delete_own_recipe=0x7f0901b5;
        public static final int error_dropbox_sync=0x7f0901fc;
        public static final int error_dropbox_sync_remote_folder_not_exists=0x7f0901fd;
        public static final int error_save_own_food=0x7f0901b3;
        public static final int export_import=0x7f0900bd;
        public static final int facebook_image_caption_chart_blood_pressure=0x7f0901f2;
        public static final int facebook_image_caption_chart_blood_sugar=0x7f0901f3;
        public static final int facebook_image_caption_chart_body=0x7f0901f1;
        public static final int facebook_image_caption_chart_burned_calories=0x7f0901f5;
        public static final int facebook_image_caption_chart_burned_vs_eaten=0x7f0901f6;
        public static final int facebook_image_caption_chart_mood_chart=0x7f0901f4;
        public static final int facebook_image_caption_chart_nutrient_balance=0x7f0901f8;
        public static final int facebook_image_caption_chart_nutrient_intake=0x7f0901f7;
        public static final int facebook_image_caption_chart_plan_vs_fact=0x7f0901f9;
        public static final int facebook_image_caption_chart_water_intake=0x7f0901fa;
        public static final int facebook_image_caption_chart_weight=0x7f0901f0;
        public static final int facebook_post_published=0x7f090017;
        public static final int facebook_post_publishing_failed=0x7f090018;
        public static final int fact=0x7f090173;
        public static final int fat=0x7f0900d4;
        public static final int fat_g=0x7f0900dd;
        public static final int fats_is_invalid=0x7f090088;
        public static final int female=0x7f09008e;
        public static final int fiber=0x7f0900c7;
        public static final int finish=0x7f0900a6;
        public static final int food_name_is_empty=0x7f090085;
        public static final int food_screen_button=0x7f09018a;
        public static final int forgot_password=0x7f0900b1;
        public static final int ft_format=0x7f090100;
        public static final int gain_kilogram_per_week_format=0x7f0900f3;
        public static final int gain_lbs_per_week_format=0x7f0900f4;
        public static final int gender=0x7f09008b;
        public static final int gender_prompt=0x7f09008c;
        public static final int gram_format=0x7f0900f5;
        public static final int gram_percent_format=0x7f0900f6;
        public static final int height=0x7f090092;
        public static final int height_hint=0x7f090093;
        public static final int height_is_empty=0x7f0900a3;
        public static final int help_text_activities_screen=0x7f090198;
        public static final int help_text_diary_screen=0x7f090199;
        public static final int help_text_disclaimer=0x7f090194;
        public static final int help_text_food_screen=0x7f090195;
        public static final int help_text_more_screen=0x7f09019a;
        public static final int help_text_setup_nutrition_plan=0x7f090196;
        public static final int help_text_summary_screen=0x7f090197;
        public static final int highly_active=0x7f090099;
        public static final int hint_input_activity_name=0x7f090069;
        public static final int hint_input_calories=0x7f09006f;
        public static final int hint_input_calories_per_hour=0x7f09006a;
        public static final int hint_input_carbohydrates=0x7f090072;
        public static final int hint_input_description=0x7f09013e;
        public static final int hint_input_diet_name=0x7f09006c;
        public static final int hint_input_fats=0x7f090070;
        public static final int hint_input_food_name=0x7f09006d;
        public static final int hint_input_plan_name=0x7f09006b;
        public static final int hint_input_proteins=0x7f090071;
        public static final int hint_input_recipe_name=0x7f09013d;
        public static final int hint_input_weight=0x7f09006e;
        public static final int hint_serving_count=0x7f090140;
        public static final int imperial=0x7f0900a1;
        public static final int incorrect_password=0x7f0900b3;
        public static final int iron=0x7f0900cf;
        public static final int iu_format=0x7f0900fc;
        public static final int iu_percent_format=0x7f0900fd;
        public static final int kilocalorie_format=0x7f0900fb;
        public static final int kilocalorie_time_format=0x7f090102;
        public static final int kilocalories=0x7f0900da;
        public static final int kilogram_format=0x7f0900ed;
        public static final int kilogram_per_week_format=0x7f0900ef;
        public static final int label_12_months=0x7f0901ab;
        public static final int label_1_month=0x7f0901ac;
        public static final int label_activate=0x7f09004d;
        public static final int label_activate_dropbox=0x7f090065;
        public static final int label_activated=0x7f09004f;
        public static final int label_activity_plan=0x7f09004a;
        public static final int label_blood_pressure=0x7f090063;
        public static final int label_blood_sugar=0x7f090064;
        public static final int label_body_param_calf_left=0x7f090159;
        public static final int label_body_param_calf_right=0x7f09015a;
        public static final int label_body_param_chest=0x7f090150;
        public static final int label_body_param_forearm_left=0x7f090153;
        public static final int label_body_param_forearm_right=0x7f090154;
        public static final int label_body_param_height=0x7f09014e;
        public static final int label_body_param_hips=0x7f090156;
        public static final int label_body_param_neck=0x7f09014f;
        public static final int label_body_param_thigh_left=0x7f090157;
        public static final int label_body_param_thigh_right=0x7f090158;
        public static final int label_body_param_up_arm_left=0x7f090151;
        public static final int label_body_param_up_arm_right=0x7f090152;
        public static final int label_body_param_waist=0x7f090155;
        public static final int label_body_param_weight=0x7f09015b;
        public static final int label_calorie_content=0x7f090061;
        public static final int label_calories=0x7f090048;
        public static final int label_carbohydrates=0x7f09005a;
        public static final int label_consumed=0x7f09012c;
        public static final int label_day_goal=0x7f09012b;
        public static final int label_day_name_format=0x7f090055;
        public static final int label_day_one=0x7f09004e;
        public static final int label_deactivated=0x7f090050;
        public static final int label_description=0x7f09013f;
        public static final int label_diagram_name_not_found=0x7f09019b;
        public static final int label_diets=0x7f090067;
        public static final int label_directions=0x7f090142;
        public static final int label_duration=0x7f090047;
        public static final int label_edit=0x7f090051;
        public static final int label_fats=0x7f090058;
        public static final int label_food_name=0x7f090056;
        public static final int label_food_score=0x7f09005c;
        public static final int label_ingredients=0x7f090141;
        public static final int label_meal_type=0x7f090060;
        public static final int label_more=0x7f090066;
        public static final int label_my_plan=0x7f090068;
        public static final int label_name=0x7f090046;
        public static final int label_number_of_servings=0x7f09005e;
        public static final int label_number_of_units=0x7f09005d;
        public static final int label_plan_day_name_hint=0x7f090054;
        public static final int label_proteins=0x7f090059;
        public static final int label_rating=0x7f090062;
        public static final int label_repeat=0x7f09004c;
        public static final int label_search_activity=0x7f090052;
        public static final int label_serving=0x7f09005b;
        public static final int label_servings=0x7f09005f;
        public static final int label_share_on=0x7f090045;
        public static final int label_start_date=0x7f09004b;
        public static final int label_subscription_12_months=0x7f0901ae;
        public static final int label_subscription_1_month=0x7f0901ad;
        public static final int label_time=0x7f090049;
        public static final int label_upgrade_to_pro=0x7f0901aa;
        public static final int label_weight=0x7f090057;
        public static final int lbs_format=0x7f0900ee;
        public static final int lbs_per_week_format=0x7f0900f0;
        public static final int lifestyle=0x7f090094;
        public static final int lifestyle_prompt=0x7f090095;
        public static final int loadDropboxProfile=0x7f090074;
        public static final int load_foods_failed=0x7f09012e;
        public static final int loading=0x7f090004;
        public static final int login=0x7f0900b0;
        public static final int logout=0x7f0900bb;
        public static final int logout_warning=0x7f0900a9;
        public static final int lose_kilogram_per_week_format=0x7f0900f1;
        public static final int lose_lbs_per_week_format=0x7f0900f2;
        public static final int lsAsk=0x7f0901db;
        public static final int lsQuestion=0x7f0901d8;
        public static final int lsRegister=0x7f0901d6;
        public static final int lsReply=0x7f0901d9;
        public static final int lsSend=0x7f0901da;
        public static final int lsSubject=0x7f0901d7;
        public static final int lsToastFailNewQuestion=0x7f0901de;
        public static final int lsToastFailReply=0x7f0901e2;
        public static final int lsToastFailSync=0x7f0901e0;
        public static final int lsToastFillSubjAndQuestion=0x7f0901dc;
        public static final int lsToastReplyEmpty=0x7f0901e3;
        public static final int lsToastSuccessNewQuestion=0x7f0901dd;
        public static final int lsToastSuccessReply=0x7f0901e1;
        public static final int lsToastSuccessSync=0x7f0901df;
        public static final int lunch=0x7f09009b;
        public static final int male=0x7f09008d;
        public static final int measurement_system=0x7f09009e;
        public static final int measurement_system_prompt=0x7f09009f;
        public static final int menu_change_photo_date=0x7f0901b8;
        public static final int menu_delete_photo=0x7f0901b7;
        public static final int menu_settings=0x7f090217;
        public static final int menu_share_photo=0x7f0901b9;
        public static final int message_email_not_defined=0x7f090121;
        public static final int message_input_calories=0x7f09011e;
        public static final int message_input_name=0x7f09011d;
        public static final int message_password_cant_be_changed=0x7f090123;
        public static final int message_password_changed=0x7f090122;
        public static final int message_password_sent_error=0x7f090120;
        public static final int message_password_sent_successfully=0x7f09011f;
        public static final int message_water=0x7f09012d;
        public static final int metric=0x7f0900a0;
        public static final int milligram_format=0x7f0900f9;
        public static final int milligram_percent_format=0x7f0900fa;
        public static final int milligram_to_deciliter_format=0x7f090103;
        public static final int millimoll_to_liter_format=0x7f090104;
        public static final int monounsaturated_fat=0x7f0900d6;
        public static final int monounsaturated_fat_g=0x7f0900e2;
        public static final int month=0x7f09016d;
        public static final int mood_info=0x7f09017b;
        public static final int more_screen_button=0x7f09018f;
        public static final int mostly_seated=0x7f090097;
        public static final int msg_about=0x7f090218;
        public static final int msg_buggy=0x7f090219;
        public static final int msg_bulk_mode_scanned=0x7f09021a;
        public static final int msg_camera_framework_bug=0x7f09021b;
        public static final int msg_default_contents=0x7f09021c;
        public static final int msg_default_format=0x7f09021d;
        public static final int msg_default_meta=0x7f09021e;
        public static final int msg_default_mms_subject=0x7f09021f;
        public static final int msg_default_status=0x7f090220;
        public static final int msg_default_time=0x7f090221;
        public static final int msg_default_type=0x7f090222;
        public static final int msg_encode_barcode_failed=0x7f090223;
        public static final int msg_encode_contents_failed=0x7f090224;
        public static final int msg_food_not_found=0x7f0901bb;
        public static final int msg_google_books=0x7f090225;
        public static final int msg_google_product=0x7f090226;
        public static final int msg_google_shopper_missing=0x7f090227;
        public static final int msg_install_google_shopper=0x7f090228;
        public static final int msg_intent_failed=0x7f090229;
        public static final int msg_loading_apps=0x7f09022a;
        public static final int msg_no_match_found=0x7f0901bc;
        public static final int msg_not_our_results=0x7f09022b;
        public static final int msg_redirect=0x7f09022c;
        public static final int msg_sbc_book_not_searchable=0x7f09022d;
        public static final int msg_sbc_failed=0x7f09022e;
        public static final int msg_sbc_no_page_returned=0x7f09022f;
        public static final int msg_sbc_page=0x7f090230;
        public static final int msg_sbc_searching_book=0x7f090231;
        public static final int msg_sbc_snippet_unavailable=0x7f090232;
        public static final int msg_sbc_unknown_page=0x7f090233;
        public static final int msg_share_explanation=0x7f090234;
        public static final int msg_share_subject_line=0x7f090235;
        public static final int msg_share_text=0x7f090236;
        public static final int msg_sure=0x7f090237;
        public static final int msg_unmount_usb=0x7f090238;
        public static final int my_plan=0x7f0900b5;
        public static final int name=0x7f090075;
        public static final int name_hint=0x7f090076;
        public static final int name_is_empty=0x7f090080;
        public static final int new_password=0x7f0900ae;
        public static final int next=0x7f09007f;
        public static final int no=0x7f0900ac;
        public static final int normal=0x7f09015e;
        public static final int nutrient_balance_info=0x7f090175;
        public static final int nutrient_intake_info=0x7f09017e;
        public static final int nutrition_table_load_fail=0x7f0901ef;
        public static final int ok=0x7f090001;
        public static final int old_password=0x7f0900ad;
        public static final int old_password_is_invalid=0x7f090081;
        public static final int open_helper_classname=0x7f090006;
        public static final int other_great_btn=0x7f0900ba;
        public static final int overweight=0x7f09015f;
        public static final int overweight_class1=0x7f090160;
        public static final int overweight_class2=0x7f090161;
        public static final int overweight_class3=0x7f090162;
        public static final int oz_format=0x7f0900f8;
        public static final int password=0x7f090077;
        public static final int password_hint=0x7f090078;
        public static final int password_is_empty=0x7f090082;
        public static final int password_not_match=0x7f090083;
        public static final int percent_format=0x7f0900fe;
        public static final int permission_share=0x7f090239;
        public static final int permission_share_desc=0x7f09023a;
        public static final int permission_wifi=0x7f09023b;
        public static final int permission_wifi_desc=0x7f09023c;
        public static final int plan=0x7f090172;
        public static final int plan_default_name=0x7f090053;
        public static final int plan_vs_fact_info=0x7f09017d;
        public static final int planned_water=0x7f090171;
        public static final int polyunsaturated_fat=0x7f0900d5;
        public static final int polyunsaturated_fat_g=0x7f0900e1;
        public static final int potassium=0x7f0900ca;
        public static final int preferences_actions_title=0x7f09023d;
        public static final int preferences_bulk_mode_summary=0x7f09023e;
        public static final int preferences_bulk_mode_title=0x7f09023f;
        public static final int preferences_copy_to_clipboard_title=0x7f090240;
        public static final int preferences_custom_product_search_summary=0x7f090241;
        public static final int preferences_custom_product_search_title=0x7f090242;
        public static final int preferences_decode_1D_title=0x7f090243;
        public static final int preferences_decode_Data_Matrix_title=0x7f090244;
        public static final int preferences_decode_QR_title=0x7f090245;
        public static final int preferences_front_light_summary=0x7f090246;
        public static final int preferences_front_light_title=0x7f090247;
        public static final int preferences_general_title=0x7f090248;
        public static final int preferences_name=0x7f090249;
        public static final int preferences_play_beep_title=0x7f09024a;
        public static final int preferences_remember_duplicates_summary=0x7f09024b;
        public static final int preferences_remember_duplicates_title=0x7f09024c;
        public static final int preferences_result_title=0x7f09024f;
        public static final int preferences_reverse_image_summary=0x7f09024d;
        public static final int preferences_reverse_image_title=0x7f09024e;
        public static final int preferences_scanning_title=0x7f090250;
        public static final int preferences_supplemental_summary=0x7f090251;
        public static final int preferences_supplemental_title=0x7f090252;
        public static final int preferences_vibrate_title=0x7f090253;
        public static final int product_purchased_text=0x7f0901af;
        public static final int profile=0x7f0900b4;
        public static final int protein=0x7f0900d2;
        public static final int protein_g=0x7f0900df;
        public static final int proteins=0x7f0900d3;
        public static final int proteins_is_invalid=0x7f090089;
        public static final int rda=0x7f090174;
        public static final int reg_ls_bottom_message=0x7f0901d5;
        public static final int reg_ls_top_message=0x7f0901d4;
        public static final int reg_message_under_18=0x7f0901fe;
        public static final int result_address_book=0x7f090254;
        public static final int result_calendar=0x7f090255;
        public static final int result_email_address=0x7f090256;
        public static final int result_geo=0x7f090257;
        public static final int result_isbn=0x7f090258;
        public static final int result_product=0x7f090259;
        public static final int result_sms=0x7f09025a;
        public static final int result_tel=0x7f09025b;
        public static final int result_text=0x7f09025c;
        public static final int result_uri=0x7f09025d;
        public static final int result_wifi=0x7f09025e;
        public static final int s_r_button_email=0x7f0901c6;
        public static final int s_r_button_email_stub=0x7f0901c7;
        public static final int s_r_button_from=0x7f0901c4;
        public static final int s_r_button_to=0x7f0901c5;
        public static final int s_r_csv_header=0x7f0901ca;
        public static final int s_r_email_message_format=0x7f0901c8;
        public static final int s_r_message_log_divider=0x7f0901c9;
        public static final int s_r_toast_fail=0x7f0901cd;
        public static final int s_r_toast_sending=0x7f0901cb;
        public static final int s_r_toast_sent=0x7f0901cc;
        public static final int saturated_fat=0x7f0900c5;
        public static final int saturated_fat_g=0x7f0900e0;
        public static final int save=0x7f0900a7;
        public static final int sbc_name=0x7f09025f;
        public static final int seated_all_day=0x7f090096;
        public static final int send_report_top_message=0x7f0901c3;
        public static final int serving_g=0x7f0900db;
        public static final int serving_oz=0x7f0900dc;
        public static final int setup_nutrition_plan_button=0x7f09018b;
        public static final int severe_underweight=0x7f09015c;
        public static final int share_action_link=0x7f090015;
        public static final int share_action_name=0x7f090014;
        public static final int share_activities_facebook_message=0x7f09000e;
        public static final int share_activities_twitter_message=0x7f09000f;
        public static final int share_food_facebook_message=0x7f090010;
        public static final int share_food_twitter_message=0x7f090011;
        public static final int share_link=0x7f09000c;
        public static final int share_link_description=0x7f090013;
        public static final int share_link_name=0x7f090012;
        public static final int share_message_title=0x7f09000b;
        public static final int share_name=0x7f090260;
        public static final int share_oauth_error=0x7f090016;
        public static final int share_picture=0x7f09000d;
        public static final int share_title=0x7f09000a;
        public static final int slider_gram_format=0x7f0900f7;
        public static final int snacks=0x7f09009d;
        public static final int sodium=0x7f0900cb;
        public static final int standing_work=0x7f090098;
        public static final int successfully_registered=0x7f0900a5;
        public static final int sugar=0x7f0900c8;
        public static final int summary_screen_button=0x7f09018c;
        public static final int sync=0x7f090005;
        public static final int sync_now=0x7f0900bc;
        public static final int target_date=0x7f0900c3;
        public static final int target_food_calories=0x7f0900c4;
        public static final int target_weekly_rate=0x7f0900c2;
        public static final int target_weight=0x7f0900c1;
        public static final int text_subscriptions_info=0x7f0901b1;
        public static final int text_upgrade_info=0x7f0901b0;
        public static final int time_format=0x7f090101;
        public static final int title_about=0x7f090261;
        public static final int title_activities=0x7f090009;
        public static final int title_activities_screen=0x7f090185;
        public static final int title_activities_summary=0x7f090165;
        public static final int title_activity_plans=0x7f090020;
        public static final int title_add_activity=0x7f09001d;
        public static final int title_add_activity_plan=0x7f090021;
        public static final int title_add_activity_plan_day=0x7f090026;
        public static final int title_add_diet=0x7f090022;
        public static final int title_add_own_food=0x7f09002a;
        public static final int title_add_recipe=0x7f09013c;
        public static final int title_blood_pressure=0x7f090030;
        public static final int title_blood_sugar=0x7f090031;
        public static final int title_body_tracker=0x7f090145;
        public static final int title_browse_activities=0x7f09001e;
        public static final int title_diary=0x7f090144;
        public static final int title_diary_screen=0x7f090186;
        public static final int title_diary_summary=0x7f090166;
        public static final int title_diets=0x7f09002e;
        public static final int title_disclaimer=0x7f090181;
        public static final int title_edit_own_food=0x7f09002b;
        public static final int title_favorites=0x7f090023;
        public static final int title_food=0x7f090126;
        public static final int title_food_screen=0x7f090182;
        public static final int title_food_search=0x7f09012f;
        public static final int title_food_summary=0x7f090164;
        public static final int title_health=0x7f09002f;
        public static final int title_help=0x7f090180;
        public static final int title_ingredients=0x7f090029;
        public static final int title_live_support=0x7f0901d0;
        public static final int title_ls_ask_question=0x7f0901d2;
        public static final int title_ls_register=0x7f0901d1;
        public static final int title_ls_ticket=0x7f0901d3;
        public static final int title_mood=0x7f090032;
        public static final int title_more_screen=0x7f090187;
        public static final int title_my_plan=0x7f0900be;
        public static final int title_nutrition_facts=0x7f09002d;
        public static final int title_own_food=0x7f090027;
        public static final int title_own_recipe=0x7f090028;
        public static final int title_photos=0x7f0901b6;
        public static final int title_quick_add_activity=0x7f090024;
        public static final int title_recipe_search=0x7f090143;
        public static final int title_search_activities=0x7f09001f;
        public static final int title_search_results=0x7f090025;
        public static final int title_send_report=0x7f0901c2;
        public static final int title_serving=0x7f09002c;
        public static final int title_setup_nutrition_plan=0x7f090183;
        public static final int title_summary=0x7f090163;
        public static final int title_summary_screen=0x7f090184;
        public static final int title_upgrade_to_pro=0x7f0901a9;
        public static final int toast_back_to_exit=0x7f090200;
        public static final int toast_crash=0x7f0901e8;
        public static final int toast_network_is_not_available=0x7f0901ff;
        public static final int toast_s_r_bad_date=0x7f0901ce;
        public static final int toast_s_r_no_logs=0x7f0901cf;
        public static final int trans_fat=0x7f0900c6;
        public static final int twitter_post_published=0x7f090019;
        public static final int twitter_post_publishing_failed=0x7f09001a;
        public static final int underweight=0x7f09015d;
        public static final int unit_centimetre=0x7f090105;
        public static final int unit_foot=0x7f090109;
        public static final int unit_inch=0x7f090106;
        public static final int unit_kilocalorie=0x7f09010d;
        public static final int unit_kilogramm=0x7f090107;
        public static final int unit_mg_per_decalitre=0x7f09010b;
        public static final int unit_milliliter=0x7f09010e;
        public static final int unit_mm_of_mercury=0x7f09010a;
        public static final int unit_mmol_per_litre=0x7f09010c;
        public static final int unit_ounce=0x7f09010f;
        public static final int unit_percent=0x7f090110;
        public static final int unit_pound=0x7f090108;
        public static final int unsupported_image=0x7f0901ba;
        public static final int use_recommended=0x7f0900bf;
        public static final int use_recommended_info=0x7f0900c0;
        public static final int vitamin_a=0x7f0900cc;
        public static final int vitamin_c=0x7f0900cd;
        public static final int warning_delete_activity_plan=0x7f0901c1;
        public static final int warning_delete_day=0x7f0901c0;
        public static final int warning_delete_eaten_food=0x7f0901bf;
        public static final int warning_delete_own_food=0x7f0901bd;
        public static final int warning_delete_own_recipe=0x7f0901be;
        public static final int warning_sync_denied_due_wrong_time=0x7f0901fb;
        public static final int water_intake_info=0x7f09017c;
        public static final int week=0x7f09016c;
        public static final int weight=0x7f090090;
        public static final int weight_hint=0x7f090091;
        public static final int weight_info=0x7f090176;
        public static final int weight_is_empty=0x7f0900a2;
        public static final int weight_is_invalid=0x7f090086;
        public static final int wifi_changing_network=0x7f090262;
        public static final int wifi_ssid_label=0x7f090263;
        public static final int wifi_type_label=0x7f090264;
        public static final int wrong_age=0x7f0900a4;
        public static final int yes=0x7f0900ab;
        public static final int zdAppTitle=0x7f0901e6;
        public static final int zdDesk=0x7f0901e5;
        public static final int zdServerFormat=0x7f0901e4;
        public static final int zdTitleFormat=0x7f0901e7;
        public static final int zxing_url=0x7f090265;
    };
    public static final class menu {
        public static final int menu_activities=0x7f0c0000;
        public static final int menu_activity_log=0x7f0c0001;
        public static final int menu_food_details=0x7f0c0002;
        public static final int menu_foods=0x7f0c0003;
        public static final int menu_more=0x7f0c0004;
        public static final int menu_photo=0x7f0c0005;
        public static final int menu_recipe_details=0x7f0c0006;
    };
    public static final class layout {
        public static final int activity_chart=0x7f030000;
        public static final int activity_dropbox=0x7f030001;
        public static final int activity_export_import=0x7f030002;
        public static final int activity_facebook=0x7f030003;
        public static final int activity_help=0x7f030004;
        public static final int activity_help_page=0x7f030005;
        public static final int activity_login=0x7f030006;
        public static final int activity_more=0x7f030007;
        public static final int activity_my_plan=0x7f030008;
        public static final int activity_new_profile=0x7f030009;
        public static final int activity_new_profile_ex=0x7f03000a;
        public static final int activity_nutrition_info=0x7f03000b;
        public static final int activity_nutrition_info_config=0x7f03000c;
        public static final int activity_profiles_list=0x7f03000d;
        public static final int activity_splash=0x7f03000e;
        public static final int activity_tabs=0x7f03000f;
        public static final int activity_twitter=0x7f030010;
        public static final int activity_upgrade_to_pro=0x7f030011;
        public static final int adverts=0x7f030012;
        public static final int alert_dialog_text_entry=0x7f030013;
        public static final int bookmark_picker_list_item=0x7f030014;
        public static final int capture=0x7f030015;
        public static final int component_bmi=0x7f030016;
        public static final int component_body_parameter=0x7f030017;
        public static final int component_calendar=0x7f030018;
        public static final int component_input_text=0x7f030019;
        public static final int component_limited_seek_bar=0x7f03001a;
        public static final int component_photo_layout=0x7f03001b;
        public static final int component_progress_outline=0x7f03001c;
        public static final int component_two_lines=0x7f03001d;
        public static final int component_water_view=0x7f03001e;
        public static final int encode=0x7f03001f;
        public static final int fragment_activity=0x7f030020;
        public static final int fragment_activity_log=0x7f030021;
        public static final int fragment_activity_plan=0x7f030022;
        public static final int fragment_activity_plan_day=0x7f030023;
        public static final int fragment_activity_plans=0x7f030024;
        public static final int fragment_add_blood_pressure=0x7f030025;
        public static final int fragment_add_blood_sugar=0x7f030026;
        public static final int fragment_blood_pressures=0x7f030027;
        public static final int fragment_blood_sugars=0x7f030028;
        public static final int fragment_browse_activities=0x7f030029;
        public static final int fragment_change_password=0x7f03002a;
        public static final int fragment_diary=0x7f03002b;
        public static final int fragment_diary_bodytracker=0x7f03002c;
        public static final int fragment_diary_photos=0x7f03002d;
        public static final int fragment_diet=0x7f03002e;
        public static final int fragment_diet_day=0x7f03002f;
        public static final int fragment_diet_day_meal=0x7f030030;
        public static final int fragment_diets=0x7f030031;
        public static final int fragment_edit_own_food=0x7f030032;
        public static final int fragment_favorite_activities=0x7f030033;
        public static final int fragment_favorite_foods=0x7f030034;
        public static final int fragment_food=0x7f030035;
        public static final int fragment_food_details=0x7f030036;
        public static final int fragment_food_own_recipe=0x7f030037;
        public static final int fragment_food_own_recipe_ingredients=0x7f030038;
        public static final int fragment_food_own_recipes=0x7f030039;
        public static final int fragment_food_search=0x7f03003a;
        public static final int fragment_food_search_in_base=0x7f03003b;
        public static final int fragment_food_search_result=0x7f03003c;
        public static final int fragment_food_tree=0x7f03003d;
        public static final int fragment_health=0x7f03003e;
        public static final int fragment_live_support=0x7f03003f;
        public static final int fragment_live_support_ask_question=0x7f030040;
        public static final int fragment_live_support_register=0x7f030041;
        public static final int fragment_live_support_ticket=0x7f030042;
        public static final int fragment_mood=0x7f030043;
        public static final int fragment_more=0x7f030044;
        public static final int fragment_new_profile=0x7f030045;
        public static final int fragment_new_profile_ex=0x7f030046;
        public static final int fragment_nutrition_facts=0x7f030047;
        public static final int fragment_own_foods=0x7f030048;
        public static final int fragment_profile_photos=0x7f030049;
        public static final int fragment_quick_add_activity=0x7f03004a;
        public static final int fragment_recipe_details=0x7f03004b;
        public static final int fragment_search_activities=0x7f03004c;
        public static final int fragment_send_report=0x7f03004d;
        public static final int fragment_summary=0x7f03004e;
        public static final int fragment_summary_activities=0x7f03004f;
        public static final int fragment_summary_diary=0x7f030050;
        public static final int fragment_summary_edit_favorites=0x7f030051;
        public static final int fragment_summary_favorites=0x7f030052;
        public static final int fragment_summary_food=0x7f030053;
        public static final int help=0x7f030054;
        public static final int list_divider=0x7f030055;
        public static final int list_footer_activity_log=0x7f030056;
        public static final int list_item_activity_section_header=0x7f030057;
        public static final int list_item_add=0x7f030058;
        public static final int list_item_add_photo=0x7f030059;
        public static final int list_item_column_config=0x7f03005a;
        public static final int list_item_del=0x7f03005b;
        public static final int list_item_food_section_header=0x7f03005c;
        public static final int list_item_livesupport_question=0x7f03005d;
        public static final int list_item_livesupport_ticket=0x7f03005e;
        public static final int list_item_loading=0x7f03005f;
        public static final int list_item_recipe_ingridient=0x7f030060;
        public static final int list_item_text=0x7f030061;
        public static final int list_item_two_lines=0x7f030062;
        public static final int profile_list_item=0x7f030063;
        public static final int search_book_contents=0x7f030064;
        public static final int search_book_contents_header=0x7f030065;
        public static final int search_book_contents_list_item=0x7f030066;
        public static final int table_cell_bottom_dynamic_child=0x7f030067;
        public static final int table_cell_bottom_dynamic_group=0x7f030068;
        public static final int table_cell_bottom_fixed_child=0x7f030069;
        public static final int table_cell_bottom_fixed_group=0x7f03006a;
        public static final int table_cell_groups_child=0x7f03006b;
        public static final int table_cell_groups_group=0x7f03006c;
        public static final int table_cell_header_dynamic=0x7f03006d;
        public static final int table_cell_header_fixed=0x7f03006e;
        public static final int table_cell_table_name=0x7f03006f;
        public static final int table_cell_top_dynamic_even=0x7f030070;
        public static final int table_cell_top_dynamic_odd=0x7f030071;
        public static final int table_cell_top_fixed_even=0x7f030072;
        public static final int table_cell_top_fixed_odd=0x7f030073;
        public static final int table_cell_top_rowname_even=0x7f030074;
        public static final int table_cell_top_rowname_odd=0x7f030075;
    };
    public static final class id {
        public static final int TextView01=0x7f060184;
        public static final int activateDropboxItem=0x7f060156;
        public static final int activateItem=0x7f0600b5;
        public static final int activitySummaryButton=0x7f06016c;
        public static final int addButton=0x7f06015b;
        public static final int add_button=0x7f0600df;
        public static final int add_custom_food_button=0x7f06015a;
        public static final int add_photo_button=0x7f06011a;
        public static final int askButton=0x7f060133;
        public static final int ate_button=0x7f060112;
        public static final int auto_focus=0x7f060010;
        public static final int back_button=0x7f06017b;
        public static final int bannerWebView=0x7f060053;
        public static final int barcodeScannerButton=0x7f060123;
        public static final int barcode_image_view=0x7f060074;
        public static final int birthdayItem=0x7f060150;
        public static final int bloodPressureButton=0x7f060172;
        public static final int bloodSugarButton=0x7f060173;
        public static final int blood_pressure_button=0x7f06012f;
        public static final int blood_pressure_high=0x7f0600b7;
        public static final int blood_pressure_low=0x7f0600b8;
        public static final int blood_sugar=0x7f0600ba;
        public static final int blood_sugar_button=0x7f060130;
        public static final int bmiView=0x7f0600c4;
        public static final int bodyButton=0x7f060171;
        public static final int bodyPartsSelector=0x7f060020;
        public static final int body_image=0x7f0600c8;
        public static final int bodytrackerButton=0x7f0600c5;
        public static final int bookmark_title=0x7f06006f;
        public static final int bookmark_url=0x7f060070;
        public static final int breakfastButton=0x7f0600d8;
        public static final int browser=0x7f060159;
        public static final int btn_day=0x7f06001c;
        public static final int btn_month=0x7f06001e;
        public static final int btn_my_plan=0x7f060022;
        public static final int btn_rda=0x7f060023;
        public static final int btn_week=0x7f06001d;
        public static final int burnedCaloriesButton=0x7f06016e;
        public static final int burnedEatenButton=0x7f060177;
        public static final int button_post=0x7f06003b;
        public static final int buttons=0x7f0600dc;
        public static final int calciumItem=0x7f060051;
        public static final int calciumText=0x7f060108;
        public static final int calendarView=0x7f0600a8;
        public static final int calfLeftEdit=0x7f0600d4;
        public static final int calfRightEdit=0x7f0600d5;
        public static final int calorieProgress=0x7f0600e7;
        public static final int calories=0x7f0600e3;
        public static final int caloriesItem=0x7f0600ad;
        public static final int caloriesText=0x7f06010d;
        public static final int calories_block=0x7f060114;
        public static final int calories_label=0x7f060161;
        public static final int carbSeekBar=0x7f060054;
        public static final int carbohydrates=0x7f0600e5;
        public static final int carbohydratesText=0x7f0600ea;
        public static final int carbohydrates_label=0x7f060118;
        public static final int carbsText=0x7f060029;
        public static final int changePasswordItem=0x7f06014c;
        public static final int change_photo_date=0x7f06018e;
        public static final int chartImage=0x7f060025;
        public static final int chartLayout=0x7f060024;
        public static final int chartScroll=0x7f060026;
        public static final int chartTitle=0x7f06001f;
        public static final int checkBox=0x7f060180;
        public static final int chestEdit=0x7f0600cb;
        public static final int choice=0x7f060006;
        public static final int cholesterolItem=0x7f06004c;
        public static final int cholesterolText=0x7f0600ec;
        public static final int config_button=0x7f060060;
        public static final int confirmPasswordItem=0x7f06014b;
        public static final int confirmPasswordTextView=0x7f0600c2;
        public static final int conformPasswordEditText=0x7f0600c3;
        public static final int consumedLayout=0x7f060098;
        public static final int consumedText=0x7f06009a;
        public static final int consumedValueText=0x7f060099;
        public static final int container=0x7f060068;
        public static final int contents_supplement_text_view=0x7f06007e;
        public static final int contents_text_view=0x7f06007d;
        public static final int currentDate=0x7f06008a;
        public static final int currentPhoto=0x7f060096;
        public static final int customFoodButton=0x7f06012a;
        public static final int date=0x7f060003;
        public static final int decimal=0x7f060008;
        public static final int decode=0x7f060011;
        public static final int decode_failed=0x7f060012;
        public static final int decode_succeeded=0x7f060013;
        public static final int deleteButton=0x7f0600b1;
        public static final int deletePhoto=0x7f060097;
        public static final int delete_button=0x7f0600de;
        public static final int delete_photo=0x7f060190;
        public static final int diarySummaryButton=0x7f06016d;
        public static final int dietNameItem=0x7f0600d7;
        public static final int dinnerButton=0x7f0600da;
        public static final int directions=0x7f060167;
        public static final int done_button=0x7f06017c;
        public static final int dropboxItem=0x7f060155;
        public static final int dummyView=0x7f06008e;
        public static final int durationItem=0x7f0600ac;
        public static final int editButton=0x7f060175;
        public static final int editButtons=0x7f060158;
        public static final int editText=0x7f06006e;
        public static final int email=0x7f060009;
        public static final int emailInfoTextView=0x7f06014e;
        public static final int emailItem=0x7f06014d;
        public static final int encode_view=0x7f0600a6;
        public static final int exportdbtosdbutton=0x7f060031;
        public static final int facebookButton=0x7f06002d;
        public static final int fatSeekBar=0x7f060055;
        public static final int fatText=0x7f06002a;
        public static final int fats=0x7f0600e4;
        public static final int fats_label=0x7f060119;
        public static final int favoriteButton=0x7f0600af;
        public static final int favoritesButton=0x7f0600bc;
        public static final int fb_thumb=0x7f060038;
        public static final int feetText=0x7f06000a;
        public static final int fiberItem=0x7f06004a;
        public static final int fiberText=0x7f0600ee;
        public static final int finishButton=0x7f060157;
        public static final int first_row=0x7f060085;
        public static final int fling=0x7f06000c;
        public static final int foodBrandsButton=0x7f060127;
        public static final int foodCategoriesButton=0x7f060126;
        public static final int foodSummaryButton=0x7f06016b;
        public static final int food_name=0x7f0600e0;
        public static final int food_score=0x7f060115;
        public static final int food_score_label=0x7f060116;
        public static final int forearmLeftEdit=0x7f0600ce;
        public static final int forearmRightEdit=0x7f0600cf;
        public static final int forgotPasswordButton=0x7f06003e;
        public static final int format_text_view=0x7f060076;
        public static final int format_text_view_label=0x7f060075;
        public static final int fragment_container=0x7f060040;
        public static final int gd_progress_bar=0x7f060182;
        public static final int gd_text=0x7f060183;
        public static final int genderItem=0x7f06014f;
        public static final int getNowBtn=0x7f06006d;
        public static final int glassRow1=0x7f0600a4;
        public static final int glassRow2=0x7f0600a5;
        public static final int glassTable=0x7f0600a3;
        public static final int header=0x7f060069;
        public static final int healthButton=0x7f0600c6;
        public static final int heightItem=0x7f060152;
        public static final int heightText=0x7f0600ca;
        public static final int helpItem=0x7f060142;
        public static final int help_contents=0x7f06017a;
        public static final int help_info=0x7f06003c;
        public static final int hipsEdit=0x7f0600d1;
        public static final int iDidThisButton=0x7f0600b0;
        public static final int icon=0x7f060061;
        public static final int image=0x7f0600a0;
        public static final int image_view=0x7f0600a7;
        public static final int importdbtosdbutton=0x7f060032;
        public static final int info=0x7f060064;
        public static final int infoImage=0x7f06002c;
        public static final int ingridients=0x7f060166;
        public static final int ironItem=0x7f060052;
        public static final int ironText=0x7f06010b;
        public static final int item_activity_plan=0x7f060189;
        public static final int item_diets=0x7f06018b;
        public static final int item_edit=0x7f06018a;
        public static final int item_more=0x7f06018d;
        public static final int item_my_plan=0x7f06018c;
        public static final int label=0x7f060181;
        public static final int labelBmi=0x7f060082;
        public static final int labelValue=0x7f060083;
        public static final int launch_product_query=0x7f060014;
        public static final int leftPhoto=0x7f060094;
        public static final int legendView=0x7f060028;
        public static final int lifestyleItem=0x7f060153;
        public static final int link_description=0x7f06003a;
        public static final int link_name=0x7f060039;
        public static final int liveSupportItem=0x7f060143;
        public static final int lockBtn=0x7f06008c;
        public static final int loginButton=0x7f06003f;
        public static final int logoutButton=0x7f060147;
        public static final int lsTicketsList=0x7f060132;
        public static final int lunchButton=0x7f0600d9;
        public static final int maxLabel=0x7f060092;
        public static final int meal_type=0x7f060164;
        public static final int meal_type_label=0x7f060160;
        public static final int measurementItem=0x7f060154;
        public static final int message=0x7f060035;
        public static final int messageList=0x7f06013b;
        public static final int message_addition=0x7f060037;
        public static final int meta_text_view=0x7f06007c;
        public static final int meta_text_view_label=0x7f06007b;
        public static final int metric_unit=0x7f060088;
        public static final int minLabel=0x7f060091;
        public static final int monounsaturatedFatText=0x7f0600f3;
        public static final int moodButton=0x7f060174;
        public static final int mood_bad=0x7f06013f;
        public static final int mood_button=0x7f060131;
        public static final int mood_good=0x7f06013d;
        public static final int mood_normal=0x7f06013e;
        public static final int myPlanItem=0x7f060141;
        public static final int nameItem=0x7f0600ab;
        public static final int neckEdit=0x7f0600c9;
        public static final int newPasswordEditText=0x7f0600c1;
        public static final int newPasswordTextView=0x7f0600c0;
        public static final int nextButton=0x7f06008b;
        public static final int nextImg=0x7f06006c;
        public static final int none=0x7f06000b;
        public static final int number=0x7f060007;
        public static final int numberOfUnits=0x7f060111;
        public static final int number_of_servings=0x7f060163;
        public static final int number_of_servings_label=0x7f06015f;
        public static final int nutrientBalanceButton=0x7f060176;
        public static final int nutrientIntakeButton=0x7f060178;
        public static final int nutritionTable=0x7f0600e9;
        public static final int nutrition_facts_button=0x7f060113;
        public static final int nutrition_info_button=0x7f060110;
        public static final int ok_button=0x7f0600b9;
        public static final int oldPasswordEditText=0x7f0600bf;
        public static final int oldPasswordTextView=0x7f0600be;
        public static final int otherAppsItem=0x7f060145;
        public static final int ownRecipeDescription=0x7f06011d;
        public static final int ownRecipeDirections=0x7f060120;
        public static final int ownRecipeDirectionsText=0x7f060121;
        public static final int ownRecipeIngredients=0x7f06011f;
        public static final int ownRecipeName=0x7f06011c;
        public static final int ownRecipeServing=0x7f06011e;
        public static final int ownRecipesButton=0x7f06012e;
        public static final int ownRecipesPanel=0x7f06012d;
        public static final int page_number_view=0x7f060187;
        public static final int password=0x7f060001;
        public static final int passwordEdit=0x7f06003d;
        public static final int passwordItem=0x7f06014a;
        public static final int passwordWithConfirm=0x7f060002;
        public static final int percentLabel=0x7f06008f;
        public static final int percentText=0x7f06009f;
        public static final int photoGallery=0x7f060093;
        public static final int photoPreview=0x7f060036;
        public static final int photo_date=0x7f06017e;
        public static final int photo_date_panel=0x7f06017d;
        public static final int photo_preview=0x7f06011b;
        public static final int photo_time=0x7f06017f;
        public static final int photosButton=0x7f0600c7;
        public static final int planFactButton=0x7f06016f;
        public static final int planNameItem=0x7f0600b2;
        public static final int polyunsaturatedFatText=0x7f0600f0;
        public static final int potassiumItem=0x7f06004d;
        public static final int potassiumText=0x7f0600fc;
        public static final int prevButton=0x7f060089;
        public static final int prevImg=0x7f06006a;
        public static final int preview_view=0x7f060071;
        public static final int primaryText=0x7f0600a1;
        public static final int proView1=0x7f060047;
        public static final int proView10=0x7f0600f4;
        public static final int proView11=0x7f0600f5;
        public static final int proView12=0x7f0600f7;
        public static final int proView13=0x7f0600f8;
        public static final int proView14=0x7f0600fa;
        public static final int proView15=0x7f0600fb;
        public static final int proView16=0x7f0600fd;
        public static final int proView17=0x7f0600fe;
        public static final int proView18=0x7f060100;
        public static final int proView19=0x7f060101;
        public static final int proView2=0x7f060124;
        public static final int proView20=0x7f060103;
        public static final int proView21=0x7f060104;
        public static final int proView22=0x7f060106;
        public static final int proView23=0x7f060107;
        public static final int proView24=0x7f060109;
        public static final int proView25=0x7f06010a;
        public static final int proView26=0x7f06010c;
        public static final int proView27=0x7f06010e;
        public static final int proView3=0x7f06012b;
        public static final int proView7=0x7f0600ef;
        public static final int proView8=0x7f0600f1;
        public static final int proView9=0x7f0600f2;
        public static final int profileItem=0x7f060140;
        public static final int profileListView=0x7f060062;
        public static final int progressBar=0x7f06009e;
        public static final int proteinSeekBar=0x7f060056;
        public static final int proteinText=0x7f0600eb;
        public static final int proteins=0x7f0600e6;
        public static final int proteinsText=0x7f06002b;
        public static final int proteins_label=0x7f060117;
        public static final int purchase12mButton=0x7f060066;
        public static final int purchase1mButton=0x7f060067;
        public static final int query_text_view=0x7f060185;
        public static final int questionInput=0x7f060137;
        public static final int questionLabel=0x7f060136;
        public static final int quickAddButton=0x7f0600bd;
        public static final int quit=0x7f060015;
        public static final int rating=0x7f060165;
        public static final int rating_label=0x7f060162;
        public static final int realtabcontent=0x7f060063;
        public static final int recipe_description=0x7f06015d;
        public static final int recipe_image=0x7f06015e;
        public static final int recipe_name=0x7f06015c;
        public static final int recipesButton=0x7f060125;
        public static final int regButton=0x7f06013a;
        public static final int regEmail=0x7f060139;
        public static final int remainingLayout=0x7f06009b;
        public static final int remainingText=0x7f06009d;
        public static final int remainingValueText=0x7f06009c;
        public static final int repeatItem=0x7f0600b4;
        public static final int replyButton=0x7f06013c;
        public static final int restart_preview=0x7f060016;
        public static final int restaurantsAndChainsButton=0x7f060128;
        public static final int result_button_view=0x7f06007f;
        public static final int result_list_view=0x7f060186;
        public static final int result_view=0x7f060073;
        public static final int return_scan_result=0x7f060017;
        public static final int rightPhoto=0x7f060095;
        public static final int s_r_email=0x7f06016a;
        public static final int s_r_from=0x7f060168;
        public static final int s_r_to=0x7f060169;
        public static final int saturatedFatItem=0x7f060048;
        public static final int saturatedFatText=0x7f0600ed;
        public static final int saveButton=0x7f060057;
        public static final int save_button=0x7f0600dd;
        public static final int screenshot=0x7f06006b;
        public static final int scrollChartImage=0x7f060027;
        public static final int scrollLeftImage=0x7f06002e;
        public static final int scrollRightImage=0x7f06002f;
        public static final int searchButton=0x7f0600bb;
        public static final int searchFoodButton=0x7f060122;
        public static final int searchText=0x7f06012c;
        public static final int search_book_contents_failed=0x7f060018;
        public static final int search_book_contents_succeeded=0x7f060019;
        public static final int second_row=0x7f060086;
        public static final int secondaryText=0x7f0600a2;
        public static final int seekBar=0x7f060084;
        public static final int sendButton=0x7f060138;
        public static final int sendReportButton=0x7f06010f;
        public static final int separator=0x7f0600b6;
        public static final int serving=0x7f0600e2;
        public static final int setPasswordItems=0x7f060149;
        public static final int shareButtons=0x7f0600a9;
        public static final int share_photo=0x7f06018f;
        public static final int shopper_button=0x7f060081;
        public static final int slide=0x7f06000d;
        public static final int slideLeft=0x7f06000f;
        public static final int slideRight=0x7f06000e;
        public static final int snacksButton=0x7f0600db;
        public static final int snippet_view=0x7f060188;
        public static final int sodiumItem=0x7f06004e;
        public static final int sodiumText=0x7f0600f9;
        public static final int startDateItem=0x7f0600b3;
        public static final int status_view=0x7f060080;
        public static final int subjectInput=0x7f060135;
        public static final int subjectLablel=0x7f060134;
        public static final int subscriptionPannel=0x7f060065;
        public static final int sugarItem=0x7f06004b;
        public static final int sugarText=0x7f0600ff;
        public static final int supermarketsButton=0x7f060129;
        public static final int syncNowButton=0x7f060146;
        public static final int sync_button=0x7f060030;
        public static final int table_quarter_1=0x7f060058;
        public static final int table_quarter_2=0x7f06005a;
        public static final int table_quarter_2_hor_scroll=0x7f060059;
        public static final int table_quarter_3=0x7f06005c;
        public static final int table_quarter_3_ver_scroll=0x7f06005b;
        public static final int table_quarter_4=0x7f06005f;
        public static final int table_quarter_4_hor_scroll=0x7f06005d;
        public static final int table_quarter_4_ver_scroll=0x7f06005e;
        public static final int targetDatetItem=0x7f060045;
        public static final int targetFoodCaloriesItem=0x7f060046;
        public static final int targetWeeklyRateItem=0x7f060044;
        public static final int targetWeightItem=0x7f060043;
        public static final int testExportImportButton=0x7f060148;
        public static final int text=0x7f060000;
        public static final int thighLeftEdit=0x7f0600d2;
        public static final int thighRightEdit=0x7f0600d3;
        public static final int time=0x7f060004;
        public static final int timeInterval=0x7f060005;
        public static final int timeItem=0x7f0600ae;
        public static final int time_text_view=0x7f06007a;
        public static final int time_text_view_label=0x7f060079;
        public static final int title=0x7f060033;
        public static final int titleText=0x7f06001a;
        public static final int titleTextView=0x7f06008d;
        public static final int title_message=0x7f060034;
        public static final int toggleGroup=0x7f06001b;
        public static final int togglePlanGroup=0x7f060021;
        public static final int transFatItem=0x7f060049;
        public static final int transFatText=0x7f0600f6;
        public static final int twitterButton=0x7f0600aa;
        public static final int type_text_view=0x7f060078;
        public static final int type_text_view_label=0x7f060077;
        public static final int upArmLeftEdit=0x7f0600cc;
        public static final int upArmRightEdit=0x7f0600cd;
        public static final int upgradeToProItem=0x7f060144;
        public static final int useRecommendedButton=0x7f060041;
        public static final int useRecommendedInfoTextView=0x7f060042;
        public static final int value=0x7f060087;
        public static final int valueLabel=0x7f060090;
        public static final int viewfinder_view=0x7f060072;
        public static final int vitaminAItem=0x7f06004f;
        public static final int vitaminAText=0x7f060102;
        public static final int vitaminCItem=0x7f060050;
        public static final int vitaminCText=0x7f060105;
        public static final int waistEdit=0x7f0600d0;
        public static final int waterIntakeButton=0x7f060179;
        public static final int waterView=0x7f0600e8;
        public static final int weight=0x7f0600e1;
        public static final int weightButton=0x7f060170;
        public static final int weightEdit=0x7f0600d6;
        public static final int weightItem=0x7f060151;
    };
    public static final class drawable {
        public static final int adverts_bg=0x7f020000;
        public static final int adverts_screenshot_bg=0x7f020001;
        public static final int bg_activity=0x7f020002;
        public static final int bg_bmi=0x7f020003;
        public static final int bg_button_blue=0x7f020004;
        public static final int bg_button_post=0x7f020005;
        public static final int bg_button_pressed=0x7f020006;
        public static final int bg_button_red=0x7f020007;
        public static final int bg_calendar_button=0x7f020008;
        public static final int bg_diary=0x7f020009;
        public static final int bg_food=0x7f02000a;
        public static final int bg_food_calories=0x7f02000b;
        public static final int bg_food_calories_tiled=0x7f02000c;
        public static final int bg_gradient_search=0x7f02000d;
        public static final int bg_login=0x7f02000e;
        public static final int bg_more=0x7f02000f;
        public static final int bg_new_profile=0x7f020010;
        public static final int bg_nt_dynamic=0x7f020011;
        public static final int bg_nt_dynamic_even=0x7f020012;
        public static final int bg_nt_dynamic_odd=0x7f020013;
        public static final int bg_nt_fixed=0x7f020014;
        public static final int bg_nt_fixed_even=0x7f020015;
        public static final int bg_nt_fixed_group_bg=0x7f020016;
        public static final int bg_nt_fixed_group_child_bg=0x7f020017;
        public static final int bg_nt_fixed_odd=0x7f020018;
        public static final int bg_progress=0x7f020019;
        public static final int bg_progress_outline=0x7f02001a;
        public static final int bg_section_green=0x7f02001b;
        public static final int bg_seek=0x7f02001c;
        public static final int bg_summary=0x7f02001d;
        public static final int bg_title_activity=0x7f02001e;
        public static final int bg_title_diary=0x7f02001f;
        public static final int bg_title_food=0x7f020020;
        public static final int bg_title_item=0x7f020021;
        public static final int bg_title_summary=0x7f020022;
        public static final int bg_titled_delimiter=0x7f020023;
        public static final int bmi_thumb=0x7f020024;
        public static final int body_man=0x7f020025;
        public static final int body_woman=0x7f020026;
        public static final int btn_bmi_info=0x7f020027;
        public static final int btn_body_parts=0x7f020028;
        public static final int btn_chart_info=0x7f020029;
        public static final int btn_lock=0x7f02002a;
        public static final int btn_lock_bg=0x7f02002b;
        public static final int btn_lock_image=0x7f02002c;
        public static final int btn_lock_off=0x7f02002d;
        public static final int btn_lock_on=0x7f02002e;
        public static final int btn_nutrition_facts=0x7f02002f;
        public static final int btn_scroll_left=0x7f020030;
        public static final int btn_scroll_left_pressed=0x7f020031;
        public static final int btn_scroll_right=0x7f020032;
        public static final int btn_scroll_right_pressed=0x7f020033;
        public static final int btn_toggle_left=0x7f020034;
        public static final int btn_toggle_left_gray=0x7f020035;
        public static final int btn_toggle_left_gray_off=0x7f020036;
        public static final int btn_toggle_left_gray_on=0x7f020037;
        public static final int btn_toggle_left_off=0x7f020038;
        public static final int btn_toggle_left_on=0x7f020039;
        public static final int btn_toggle_middle=0x7f02003a;
        public static final int btn_toggle_middle_off=0x7f02003b;
        public static final int btn_toggle_middle_on=0x7f02003c;
        public static final int btn_toggle_right=0x7f02003d;
        public static final int btn_toggle_right_gray=0x7f02003e;
        public static final int btn_toggle_right_gray_off=0x7f02003f;
        public static final int btn_toggle_right_gray_on=0x7f020040;
        public static final int btn_toggle_right_off=0x7f020041;
        public static final int btn_toggle_right_on=0x7f020042;
        public static final int button_blue=0x7f020043;
        public static final int button_glass_empty=0x7f020044;
        public static final int button_glass_full=0x7f020045;
        public static final int button_next=0x7f020046;
        public static final int button_prev=0x7f020047;
        public static final int button_red=0x7f020048;
        public static final int button_scroll_left=0x7f020049;
        public static final int button_scroll_right=0x7f02004a;
        public static final int button_star=0x7f02004b;
        public static final int calorie_progress_green=0x7f02004c;
        public static final int calorie_progress_red=0x7f02004d;
        public static final int calorie_progress_yellow=0x7f02004e;
        public static final int delete_photo=0x7f02004f;
        public static final int dropbox=0x7f020050;
        public static final int facebook_icon=0x7f020051;
        public static final int fb_thumb=0x7f020052;
        public static final int get_now_btn=0x7f020053;
        public static final int glass_empty=0x7f020054;
        public static final int glass_empty_pressed=0x7f020055;
        public static final int glass_full=0x7f020056;
        public static final int glass_full_pressed=0x7f020057;
        public static final int grabber=0x7f020058;
        public static final int ic_activated=0x7f020059;
        public static final int ic_activity_summary=0x7f02005a;
        public static final int ic_add=0x7f02005b;
        public static final int ic_barcode=0x7f02005c;
        public static final int ic_bodytracker=0x7f02005d;
        public static final int ic_breakfast=0x7f02005e;
        public static final int ic_btn_search=0x7f02005f;
        public static final int ic_button_next=0x7f020060;
        public static final int ic_button_next_pressed=0x7f020061;
        public static final int ic_button_prev=0x7f020062;
        public static final int ic_button_prev_pressed=0x7f020063;
        public static final int ic_calendar_arrow=0x7f020064;
        public static final int ic_categories=0x7f020065;
        public static final int ic_del=0x7f020066;
        public static final int ic_diary_summary=0x7f020067;
        public static final int ic_dinner=0x7f020068;
        public static final int ic_dropdown=0x7f020069;
        public static final int ic_facebook=0x7f02006a;
        public static final int ic_facebook_normal=0x7f02006b;
        public static final int ic_facebook_pressed=0x7f02006c;
        public static final int ic_favorites=0x7f02006d;
        public static final int ic_favorites_summary=0x7f02006e;
        public static final int ic_food_summary=0x7f02006f;
        public static final int ic_health=0x7f020070;
        public static final int ic_help=0x7f020071;
        public static final int ic_legend_blue=0x7f020072;
        public static final int ic_legend_green=0x7f020073;
        public static final int ic_legend_red=0x7f020074;
        public static final int ic_live_support=0x7f020075;
        public static final int ic_lunch=0x7f020076;
        public static final int ic_menu_diets=0x7f020077;
        public static final int ic_menu_my_plan=0x7f020078;
        public static final int ic_my_plan=0x7f020079;
        public static final int ic_next_advert=0x7f02007a;
        public static final int ic_other_apps=0x7f02007b;
        public static final int ic_photo=0x7f02007c;
        public static final int ic_photos=0x7f02007d;
        public static final int ic_popular_brands=0x7f02007e;
        public static final int ic_prev_advert=0x7f02007f;
        public static final int ic_pro=0x7f020080;
        public static final int ic_profile=0x7f020081;
        public static final int ic_quick_add=0x7f020082;
        public static final int ic_recipes=0x7f020083;
        public static final int ic_restaurants=0x7f020084;
        public static final int ic_search=0x7f020085;
        public static final int ic_snacks=0x7f020086;
        public static final int ic_star_active=0x7f020087;
        public static final int ic_star_inactive=0x7f020088;
        public static final int ic_star_rating_active=0x7f020089;
        public static final int ic_star_rating_inactive=0x7f02008a;
        public static final int ic_supermarket=0x7f02008b;
        public static final int ic_twitter=0x7f02008c;
        public static final int ic_twitter_normal=0x7f02008d;
        public static final int ic_twitter_pressed=0x7f02008e;
        public static final int icon=0x7f02008f;
        public static final int icon_gray=0x7f020090;
        public static final int left_photo=0x7f020091;
        public static final int limited_seek_progress_blue=0x7f020092;
        public static final int list_item_arrow=0x7f020093;
        public static final int login=0x7f020094;
        public static final int mood_bad_active=0x7f020095;
        public static final int mood_bad_inactive=0x7f020096;
        public static final int mood_good_active=0x7f020097;
        public static final int mood_good_inactive=0x7f020098;
        public static final int mood_normal_active=0x7f020099;
        public static final int mood_normal_inactive=0x7f02009a;
        public static final int new_question=0x7f02009b;
        public static final int nutrition_config=0x7f02009c;
        public static final int photo_add=0x7f02009d;
        public static final int photo_bg=0x7f02009e;
        public static final int photo_preview_bg=0x7f02009f;
        public static final int plus=0x7f0200a0;
        public static final int pro_version=0x7f0200a1;
        public static final int progress_green=0x7f0200a2;
        public static final int progress_red=0x7f0200a3;
        public static final int progress_yellow=0x7f0200a4;
        public static final int rating_stars=0x7f0200a5;
        public static final int right_photo=0x7f0200a6;
        public static final int round_rect=0x7f0200a7;
        public static final int seek_progress_blue=0x7f0200a8;
        public static final int seek_thumb_normal=0x7f0200a9;
        public static final int splash_apple=0x7f0200aa;
        public static final int splash_bg=0x7f0200ab;
        public static final int splash_text_bottom=0x7f0200ac;
        public static final int splash_text_top=0x7f0200ad;
        public static final int ticket_answer_background=0x7f0200ae;
        public static final int ticket_answer_icon=0x7f0200af;
        public static final int ticket_question_background=0x7f0200b0;
        public static final int ticket_question_icon=0x7f0200b1;
    };
    public static final class dimen {
        public static final int button_text_size=0x7f080004;
        public static final int chart_text_size=0x7f08000d;
        public static final int dialog_title_text_size=0x7f080001;
        public static final int list_item_secondary_text_size=0x7f080003;
        public static final int list_item_text_size=0x7f080002;
        public static final int nutrition_table_cell_height_header=0x7f080008;
        public static final int nutrition_table_cell_height_mealitem=0x7f08000a;
        public static final int nutrition_table_cell_height_mealtype=0x7f080009;
        public static final int nutrition_table_cell_width_dyncol=0x7f080007;
        public static final int nutrition_table_cell_width_fixedcol=0x7f080006;
        public static final int nutrition_table_cell_width_rownamecol=0x7f080005;
        public static final int table_row_text_size=0x7f08000b;
        public static final int table_title_row_text_size=0x7f08000c;
        public static final int title_text_size=0x7f080000;
    };
    public static final class color {
        public static final int bottom_panel_bg_color=0x7f070002;
        public static final int contents_text=0x7f07000a;
        public static final int dialog_title_text_color=0x7f070001;
        public static final int encode_view=0x7f07000b;
        public static final int help_button_view=0x7f07000c;
        public static final int help_view=0x7f07000d;
        public static final int list_delimiter_color=0x7f070004;
        public static final int list_delimiter_color_green=0x7f070006;
        public static final int list_delimiter_color_white=0x7f070005;
        public static final int list_not_alone_bg_color=0x7f070003;
        public static final int list_text_color_primary=0x7f070007;
        public static final int list_text_color_secondary=0x7f070008;
        public static final int possible_result_points=0x7f07000e;
        public static final int primary_text_color=0x7f070021;
        public static final int recipe_text=0x7f070009;
        public static final int result_image_border=0x7f07000f;
        public static final int result_minor_text=0x7f070010;
        public static final int result_points=0x7f070011;
        public static final int result_text=0x7f070012;
        public static final int result_view=0x7f070013;
        public static final int sbc_header_text=0x7f070014;
        public static final int sbc_header_view=0x7f070015;
        public static final int sbc_layout_view=0x7f070017;
        public static final int sbc_list_item=0x7f070016;
        public static final int sbc_page_number_text=0x7f070018;
        public static final int sbc_snippet_text=0x7f070019;
        public static final int share_text=0x7f07001a;
        public static final int status_text=0x7f07001c;
        public static final int status_view=0x7f07001b;
        public static final int title_text_color=0x7f070000;
        public static final int transparent=0x7f07001d;
        public static final int viewfinder_frame=0x7f07001e;
        public static final int viewfinder_laser=0x7f07001f;
        public static final int viewfinder_mask=0x7f070020;
    };
    public static final class attr {
        public static final int dataType=0x7f010003;
        public static final int dragndrop_background=0x7f01000e;
        public static final int expanded_height=0x7f01000c;
        public static final int grabber=0x7f01000d;
        public static final int isStatic=0x7f010007;
        public static final int metricUnit=0x7f010005;
        public static final int mutable=0x7f010002;
        public static final int normal_height=0x7f01000b;
        public static final int primaryText=0x7f010000;
        public static final int remove_mode=0x7f01000f;
        public static final int secondaryText=0x7f010001;
        public static final int text=0x7f010008;
        public static final int textColor=0x7f010009;
        public static final int textSize=0x7f01000a;
        public static final int title=0x7f010004;
        public static final int unitsLeft=0x7f010006;
    };
    public static final class array {
        public static final int get_photo=0x7f0a0000;
    };
    public static final class anim {
        public static final int fade_in_slow=0x7f040000;
        public static final int fade_out_slow=0x7f040001;
    };
}
