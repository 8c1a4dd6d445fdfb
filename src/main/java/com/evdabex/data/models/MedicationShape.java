/*
 * Lists the pill shapes, tying each to a lowercase string key, four drawable values from
 * DrawableResources (a left and a right image plus an overlay for each) and a double-sided flag.
 * lookup turns a key back into a constant through a map built once when the enum loads, and
 * serverName returns that same key.
 */
package com.evdabex.data.models;

import com.evdabex.aliveecg.DrawableResources;

import java.util.HashMap;

public enum MedicationShape {
	/**
	 * Arguments follow the constructor's order: left, left overlay, right, right overlay. Only
	 * CAPSULE is double-sided.
	 */
	CAPSULE( "capsule", DrawableResources.med_capsule_l, DrawableResources.med_capsule_l_overlay, DrawableResources.med_capsule_r, DrawableResources.med_capsule_overlay, true ),
	DIAMOND( "diamond", DrawableResources.med_diamond_l, DrawableResources.med_diamond_l_overlay, DrawableResources.med_diamond_r, DrawableResources.med_diamond_overlay, false ),
	OVAL( "oval", DrawableResources.med_oval_l2, DrawableResources.med_oval_l2_overlay, DrawableResources.med_oval_r2, DrawableResources.med_oval_r2_overlay, false ),
	ROUND( "round", DrawableResources.med_round_l2, DrawableResources.med_round_l_overlay2, DrawableResources.med_round_r2, DrawableResources.med_round_overlay2, false ),
	SQUARE( "square", DrawableResources.med_square_l, DrawableResources.med_square_l_overlay, DrawableResources.med_square_r, DrawableResources.med_square_overlay, false ),
	RECTANGLE( "rectangle", DrawableResources.med_rectangle_l, DrawableResources.med_rectangle_l_overlay, DrawableResources.med_rectangle_r, DrawableResources.med_rectangle_overlay, false ),
	TRIANGLE( "triangle", DrawableResources.med_triangle_l, DrawableResources.med_triangle_l_overlay, DrawableResources.med_triangle_r, DrawableResources.med_triangle_overlay, false );

	/**
	 * The map is filled in the static block rather than in the constructor, because enum constants
	 * are built before this field is initialized, so the map would still be null inside the
	 * constructor.
	 */
	private static final HashMap<String, MedicationShape> NAMES = new HashMap<>();

	static {
		for( MedicationShape shape : values() ) {
			NAMES.put( shape.shapeStr, shape );
		}
	}

	/**
	 * Matches exactly and is case-sensitive: "capsule" gives CAPSULE, while "Capsule", an unknown
	 * key or null gives null.
	 */
	public static MedicationShape lookup( String shapeStr ) {
		return NAMES.get( shapeStr );
	}

	public final String shapeStr;
	public final int drawableLeft;
	public final int drawableRight;
	public final int drawableOverlayLeft;
	public final int drawableOverlayRight;
	public final boolean isDoubleSided;

	MedicationShape( String shapeStr, int drawableLeft, int drawableOverlayLeft, int drawableRight, int drawableOverlayRight, boolean isDoubleSided ) {
		this.shapeStr = shapeStr;
		this.drawableLeft = drawableLeft;
		this.drawableRight = drawableRight;
		this.drawableOverlayLeft = drawableOverlayLeft;
		this.drawableOverlayRight = drawableOverlayRight;
		this.isDoubleSided = isDoubleSided;
	}

	public String serverName() {
		return shapeStr;
	}
}
