/*
 * Decodes an image stream into a list of bitmaps with per-frame delays. read buffers all the
 * bytes, then either walks the GIF blocks or, for any other format, decodes a single frame with a
 * 100 ms delay. GIF frames are drawn onto one shared ARGB canvas, so each bitmap shows the whole
 * picture as it stands at that frame, after earlier disposals. The byte buffer and read position
 * are used only during read. A second read appends its frames to the first.
 */
package com.melmenix.GifCtrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 逐帧解码（礼物、表情动画）；不是 GIF 的图片作为一帧。
 */
public class GifDecode {

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	/**
	 * Index of the frame that next returned last; it starts at -1 so the first call gives frame 0.
	 */
	private int current = -1;

	private byte[] data;
	private int pos;

	public void read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		// The stream is closed here, so the caller cannot read from it afterwards.
		is.close();
		data = bos.toByteArray();
		// Only the three signature bytes are checked; decodeGif skips the version bytes by
		// starting at offset 6.
		if (data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			decodeGif();
		} else {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			// An image that cannot be decoded adds no frame, so getFrameCount stays 0 and next
			// returns null.
			if (bmp != null) {
				frames.add(bmp);
				delays.add(100);
			}
		}
		data = null;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : 0;
	}

	public Bitmap next() {
		if (frames.isEmpty()) {
			return null;
		}
		// Wraps around: with 3 frames, calls return frames 0, 1, 2, 0 and so on.
		current = (current + 1) % frames.size();
		return frames.get(current);
	}

	private int u8() {
		// Past the end this gives 0 without advancing, and the block loops treat 0 as a
		// terminator.
		return pos < data.length ? data[pos++] & 0xff : 0;
	}

	private int u16() {
		// GIF stores 16-bit values low byte first: the bytes 0x40, 0x01 give 0x0140 = 320.
		return u8() | (u8() << 8);
	}

	private int[] colorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	private byte[] subBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len;
		// Sub-blocks are length-prefixed and end with a zero length; a block that would run past
		// the data also stops the loop, and that block is dropped.
		while ((len = u8()) > 0 && pos + len <= data.length) {
			out.write(data, pos, len);
			pos += len;
		}
		return out.toByteArray();
	}

	private void decodeGif() {
		pos = 6;
		int width = u16();
		int height = u16();
		int flags = u8();
		int background = u8();
		u8();
		// A table-size field n in the low three bits means 2^(n+1) entries, which 2 << n computes:
		// n = 7 gives 256 colors.
		int[] global = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : null;
		int[] canvas = new int[width * height];
		int delay = 100;
		int transparent = -1;
		int dispose = 0;
		while (pos < data.length) {
			int code = u8();
			// 0x21 starts an extension and 0x2c an image descriptor; any other byte, the trailer
			// included, ends decoding.
			if (code == 0x21) {
				int label = u8();
				if (label == 0xf9) {
					u8();
					int packed = u8();
					// Graphic control delays are in hundredths of a second: 5 becomes 50 ms. The
					// delay is not reset, so a later image without its own extension keeps it.
					delay = u16() * 10;
					int index = u8();
					u8();
					// Disposal 2 clears the frame's area to the background and disposal 3 restores
					// the canvas as it was before the frame; both run only after the frame's
					// bitmap is made.
					dispose = (packed >> 2) & 7;
					transparent = (packed & 1) != 0 ? index : -1;
				} else {
					subBlocks();
				}
			} else if (code == 0x2c) {
				int ix = u16(), iy = u16(), iw = u16(), ih = u16();
				int packed = u8();
				// A local color table replaces the global one for this image only.
				int[] table = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : global;
				boolean interlaced = (packed & 0x40) != 0;
				int minCode = u8();
				byte[] pixels = lzw(subBlocks(), minCode, iw * ih);
				int[] before = dispose == 3 ? canvas.clone() : null;
				for (int i = 0; i < iw * ih; i++) {
					// Interlaced images store their rows out of order, so the n-th stored row is
					// mapped to its screen row.
					int row = interlaced ? interlacedRow(i / iw, ih) : i / iw;
					int x = ix + i % iw, y = iy + row;
					int c = pixels[i] & 0xff;
					// Pixels outside the screen, transparent indexes and indexes beyond the table
					// are skipped, so the canvas keeps the earlier color there.
					if (x < width && y < height && c != transparent && table != null && c < table.length) {
						canvas[y * width + x] = table[c];
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay > 0 ? delay : 100);
				if (dispose == 2) {
					// The global table's background color is used only when the frame had no
					// transparent index; otherwise the area becomes fully transparent 0.
					int bg = transparent == -1 && global != null && background < global.length ? global[background] : 0;
					for (int y = iy; y < Math.min(iy + ih, height); y++) {
						for (int x = ix; x < Math.min(ix + iw, width); x++) {
							canvas[y * width + x] = bg;
						}
					}
				} else if (before != null) {
					canvas = before;
				}
				transparent = -1;
				dispose = 0;
			} else {
				break;
			}
		}
	}

	private static int interlacedRow(int n, int h) {
		int[] start = { 0, 4, 2, 1 }, step = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// Number of rows in this pass. For h = 10, the passes hold rows {0, 8}, {4}, {2, 6}
			// and {1, 3, 5, 7, 9}, so stored row 3 lands on screen row 2.
			int count = (h - start[pass] + step[pass] - 1) / step[pass];
			if (n < count) {
				return start[pass] + n * step[pass];
			}
			n -= count;
		}
		return 0;
	}

	/**
	 * Variable-length LZW decoding: codes are read least significant bit first, start at minCode +
	 * 1 bits and grow to 12 bits as the dictionary fills. Output stops at count indexes, so data
	 * that runs out early leaves zeros at the end.
	 */
	private static byte[] lzw(byte[] in, int minCode, int count) {
		byte[] out = new byte[count];
		// With minCode 8, clear is 256, end is 257 and the first new entry is 258.
		int clear = 1 << minCode, end = clear + 1;
		// Each dictionary entry is stored as a prefix code plus one last byte; 4096 entries cover
		// the 12-bit codes.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int size = minCode + 1, mask = (1 << size) - 1, next = clear + 2, old = -1, first = 0;
		int bits = 0, datum = 0, bi = 0, o = 0;
		while (o < count) {
			while (bits < size) {
				if (bi >= in.length) {
					return out;
				}
				datum |= (in[bi++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>= size;
			bits -= size;
			// A clear code resets the code size and the dictionary; the next code is output
			// directly.
			if (code == clear) {
				size = minCode + 1;
				mask = (1 << size) - 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				out[o++] = (byte) code;
				old = first = code;
				continue;
			}
			int in0 = code, top = 0;
			// A code not yet in the dictionary stands for the previous string plus that string's
			// first byte.
			if (code >= next) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = code & 0xff;
			stack[top++] = (byte) first;
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// The code size grows when next reaches the current limit: with size 9 and mask
				// 511, next reaching 512 gives size 10 and mask 1023.
				if ((next & mask) == 0 && next < 4096) {
					size++;
					mask += next;
				}
			}
			// The code as read is kept, not the substituted one, so the next entry builds on this
			// string.
			old = in0;
			while (top > 0 && o < count) {
				out[o++] = stack[--top];
			}
		}
		return out;
	}
}
