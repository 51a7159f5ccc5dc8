package com.rockerhieu.emojicon.tables;

public class EmojiSadFaces {

	/**
	 * 24 entries in listed order, with 0x1FFFF always last. Every code point lies above U+FFFF, so
	 * each takes two UTF-16 chars.
	 */
	public static final Emoji[] sadFaces = { Emoji.fromCodePoint(0x1F62D),
			Emoji.fromCodePoint(0x1F62A),
			Emoji.fromCodePoint(0x1F625),
			Emoji.fromCodePoint(0x1F630),
			Emoji.fromCodePoint(0x1F605),
			Emoji.fromCodePoint(0x1F613),
			Emoji.fromCodePoint(0x1F629),
			Emoji.fromCodePoint(0x1F62B),
			Emoji.fromCodePoint(0x1F628),
			Emoji.fromCodePoint(0x1F631),
			Emoji.fromCodePoint(0x1F620),
			Emoji.fromCodePoint(0x1F624),
			Emoji.fromCodePoint(0x1F616),
			Emoji.fromCodePoint(0x1F606),
			Emoji.fromCodePoint(0x1F60B),
			Emoji.fromCodePoint(0x1F637),
			Emoji.fromCodePoint(0x1F60E),
			Emoji.fromCodePoint(0x1F634),
			Emoji.fromCodePoint(0x1F635),
			Emoji.fromCodePoint(0x1F632),
			Emoji.fromCodePoint(0x1F61F),
			Emoji.fromCodePoint(0x1F626),
			Emoji.fromCodePoint(0x1F627),
			Emoji.fromCodePoint(0x1FFFF),
	};
}
