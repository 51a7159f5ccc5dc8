/*
 * Fixed table of smiley Emojicon entries, built once at class load, mostly from
 * supplementary-plane code points via fromCodePoint.
 */
package com.rockerhieu.emojicon.tables;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiSmileys {

	/**
	 * U+263A lies below 0x10000, so it fits in a single Java char and is built with fromChar
	 * instead of fromCodePoint. The final reference keeps the array itself fixed, not its
	 * elements.
	 */
	public static final Emojicon[] smileys = {
			Emojicon.fromCodePoint(0x1F604),
			Emojicon.fromCodePoint(0x1F603),
			Emojicon.fromCodePoint(0x1F600),
			Emojicon.fromCodePoint(0x1F60A),
			Emojicon.fromChar('\u263a'),
			Emojicon.fromCodePoint(0x1F609),
			Emojicon.fromCodePoint(0x1F60D),
			Emojicon.fromCodePoint(0x1F618),
			Emojicon.fromCodePoint(0x1F61A),
			Emojicon.fromCodePoint(0x1F617),
			Emojicon.fromCodePoint(0x1F619),
			Emojicon.fromCodePoint(0x1F61C),
			Emojicon.fromCodePoint(0x1F61D),
			Emojicon.fromCodePoint(0x1F61B),
			Emojicon.fromCodePoint(0x1F633),
			Emojicon.fromCodePoint(0x1F601),
			Emojicon.fromCodePoint(0x1F614),
			Emojicon.fromCodePoint(0x1F60C),
			Emojicon.fromCodePoint(0x1F612),
			Emojicon.fromCodePoint(0x1F61E),
			Emojicon.fromCodePoint(0x1F623),
			Emojicon.fromCodePoint(0x1F622),
			Emojicon.fromCodePoint(0x1F602),
			Emojicon.fromCodePoint(0x1FFFF),
			};
}
