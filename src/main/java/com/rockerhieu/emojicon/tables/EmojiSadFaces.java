/*
 * Fixed table of Emojicon entries, built once when the class loads by turning each listed Unicode
 * code point into an Emojicon through fromCodePoint.
 */
package com.rockerhieu.emojicon.tables;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiSadFaces {

	/**
	 * Callers get the entries in the order listed here. The field is final, but any code holding
	 * the array can still replace its elements.
	 */
	public static final Emojicon[] sadFaces = { Emojicon.fromCodePoint(0x1F62D),
			Emojicon.fromCodePoint(0x1F62A),
			Emojicon.fromCodePoint(0x1F625),
			Emojicon.fromCodePoint(0x1F630),
			Emojicon.fromCodePoint(0x1F605),
			Emojicon.fromCodePoint(0x1F613),
			Emojicon.fromCodePoint(0x1F629),
			Emojicon.fromCodePoint(0x1F62B),
			Emojicon.fromCodePoint(0x1F628),
			Emojicon.fromCodePoint(0x1F631),
			Emojicon.fromCodePoint(0x1F620),
			Emojicon.fromCodePoint(0x1F624),
			Emojicon.fromCodePoint(0x1F616),
			Emojicon.fromCodePoint(0x1F606),
			Emojicon.fromCodePoint(0x1F60B),
			Emojicon.fromCodePoint(0x1F637),
			Emojicon.fromCodePoint(0x1F60E),
			Emojicon.fromCodePoint(0x1F634),
			Emojicon.fromCodePoint(0x1F635),
			Emojicon.fromCodePoint(0x1F632),
			Emojicon.fromCodePoint(0x1F61F),
			Emojicon.fromCodePoint(0x1F626),
			Emojicon.fromCodePoint(0x1F627),
			Emojicon.fromCodePoint(0x1FFFF),
	};
}
