package com.soldaria.caloriecounter.ui.more;

/**
 * Help topics; the constant names double as the view tags that HelpActivity converts with valueOf.
 */
public enum HelpPage {
	ABOUT, DISCLAIMER, FOOD_SCREEN, SETUP_NUTRITION_PLAN, SUMMARY_SCREEN, ACTIVITIES_SCREEN, DIARY_SCREEN, MORE_SCREEN
}
