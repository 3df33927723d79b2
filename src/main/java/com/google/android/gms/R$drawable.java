/*
 * Maps drawable names for sign-in buttons, +1 icons and a branding image to fixed int constants
 * that other code passes where a drawable resource ID is expected.
 */
package com.google.android.gms;

/**
 * Static final ints with literal values are compile-time constants copied into each class that
 * uses them, so a changed value reaches those classes only after they are recompiled.
 */
public final class R$drawable {
	/**
	 * Icon-style sign-in button IDs run consecutively, pairing each state (normal, focus, pressed,
	 * disabled, disabled focus) with a dark or light theme, plus plain dark and light entries.
	 */
	public static final int common_signin_btn_icon_dark = 2130837633;
	public static final int common_signin_btn_icon_disabled_dark = 2130837634;
	public static final int common_signin_btn_icon_disabled_focus_dark = 2130837635;
	public static final int common_signin_btn_icon_disabled_focus_light = 2130837636;
	public static final int common_signin_btn_icon_disabled_light = 2130837637;
	public static final int common_signin_btn_icon_focus_dark = 2130837638;
	public static final int common_signin_btn_icon_focus_light = 2130837639;
	public static final int common_signin_btn_icon_light = 2130837640;
	public static final int common_signin_btn_icon_normal_dark = 2130837641;
	public static final int common_signin_btn_icon_normal_light = 2130837642;
	public static final int common_signin_btn_icon_pressed_dark = 2130837643;
	public static final int common_signin_btn_icon_pressed_light = 2130837644;
	/**
	 * Text-style button IDs repeat the same state-and-theme pattern, continuing straight on from
	 * the icon set.
	 */
	public static final int common_signin_btn_text_dark = 2130837645;
	public static final int common_signin_btn_text_disabled_dark = 2130837646;
	public static final int common_signin_btn_text_disabled_focus_dark = 2130837647;
	public static final int common_signin_btn_text_disabled_focus_light = 2130837648;
	public static final int common_signin_btn_text_disabled_light = 2130837649;
	public static final int common_signin_btn_text_focus_dark = 2130837650;
	public static final int common_signin_btn_text_focus_light = 2130837651;
	public static final int common_signin_btn_text_light = 2130837652;
	public static final int common_signin_btn_text_normal_dark = 2130837653;
	public static final int common_signin_btn_text_normal_light = 2130837654;
	public static final int common_signin_btn_text_pressed_dark = 2130837655;
	public static final int common_signin_btn_text_pressed_light = 2130837656;

	/**
	 * Numbering jumps here, so code must not assume a fixed offset between groups.
	 */
	public static final int ic_plusone_medium_off_client = 2130837716;
	public static final int ic_plusone_small_off_client = 2130837717;
	public static final int ic_plusone_standard_off_client = 2130837718;
	public static final int ic_plusone_tall_off_client = 2130837719;

	/**
	 * Dark and light variants of one image, adjacent in value.
	 */
	public static final int powered_by_google_dark = 2130837750;
	public static final int powered_by_google_light = 2130837751;
}
