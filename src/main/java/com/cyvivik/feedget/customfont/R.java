package com.cyvivik.feedget.customfont;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
		/** Specify custom font style
		 <p>May be a string value
		 */
		public static final int font = 0x7f0101bd;
	}
	public static final class styleable {
		/** Attributes that can be used with a CustomFont.
		 <p>Includes the following attributes:</p>
		 <table>
		 <colgroup align="left" />
		 <colgroup align="left" />
		 <tr><th>Attribute</th><th>Description</th></tr>
		 <tr><td><code>{@link #CustomFont_font com.cyvivik.feedget:font}</code></td><td>Specify custom font style</td></tr>
		 </table>
		 @see #CustomFont_font
		 */
		public static final int[] CustomFont = {
			0x7f0101bd
		};
		/**
		  <p>This symbol is the offset where the {@link com.cyvivik.feedget.customfont.R.attr#font}
		  attribute's value can be found in the {@link #CustomFont} array.

		  @attr name com.cyvivik.feedget:font
		*/
		public static final int CustomFont_font = 0;
	}
};
