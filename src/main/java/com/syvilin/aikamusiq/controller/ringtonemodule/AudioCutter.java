/*
 * Parses the file once, in the constructor, into fields that cut reads later, and rejects a file
 * that is neither WAV nor MP3 by name or that yields no duration. For WAV, readWav walks the RIFF
 * chunk list and keeps the fmt body, the data chunk's offset and its size. For MP3, readMp3 skips
 * a leading ID3v2 tag and slides a 4-byte window byte by byte until frameLength accepts a header.
 * It then reads the rest of that frame and records its offset, length and start time while
 * durationMs keeps the running total. cut copies either the chosen frames or a byte range of the
 * data chunk behind a rebuilt header.
 */
package com.syvilin.aikamusiq.controller.ringtonemodule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the layout of an MP3 or WAV file and writes a part of it to a new file without
 * re-encoding. MP3 keeps the whole frames that start within the part; an ID3v2 tag, an ID3v1 tag
 * and a Xing/Info/VBRI header frame (which counts the old frames) are left out. WAV keeps the
 * sample frames of the part under a header whose sizes are fixed.
 */
public class AudioCutter {

	/** kbit/s by bitrate index: MPEG1 layer 1, 2, 3, then MPEG2/2.5 layer 1 and layer 2/3. */
	private static final int[][] BITRATES = {
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, -1},
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, -1},
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, -1},
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, -1},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, -1}};
	/**
	 * Index 3 is reserved; its 0 makes frameLength reject the header.
	 */
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000, 0};

	private final File file;
	private final boolean wav;
	/** MP3: offset, length and start time (microseconds) of each audio frame. */
	private final List<long[]> frames = new ArrayList<>();
	/**
	 * WAV only: the fmt chunk body, copied unchanged into the output header; little-endian sample
	 * rate at 4, byte rate at 8, block align at 12.
	 */
	private byte[] fmtChunk;
	/**
	 * Offset of the data chunk's first byte; 0 also means "not found yet", which works because
	 * that body can never start before offset 20.
	 */
	private long dataOffset;
	/**
	 * Clamped to the bytes actually present in the file.
	 */
	private long dataSize;
	/**
	 * WAV sets it once; for MP3 each frame's start time is the total before that frame's length is
	 * added.
	 */
	private double durationMs;

	public AudioCutter(File file) throws IOException {
		this.file = file;
		// The format is chosen only by extension, compared case-insensitively.
		String name = file.getName().toLowerCase(Locale.US);
		wav = name.endsWith(".wav");
		if (wav) {
			readWav();
		} else if (name.endsWith(".mp3")) {
			readMp3();
		} else {
			throw new IOException("Unsupported format: " + file.getName());
		}
		// Zero for a WAV with an empty data chunk or an MP3 in which no frame was accepted.
		if (durationMs <= 0) {
			throw new IOException("No audio in " + file.getName());
		}
	}

	public boolean isWav() {
		return wav;
	}

	public long getDurationMs() {
		// Truncates the fractional milliseconds.
		return (long) durationMs;
	}

	/** Writes the part from startMs to endMs to out. */
	public void cut(long startMs, long endMs, File out) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r");
			 OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
			byte[] buf = new byte[65536];
			if (!wav) {
				for (long[] f : frames) {
					// Keeps frames whose start falls in [startMs, endMs) in microseconds. Example:
					// at 44.1 kHz MPEG1 layer 3 each frame lasts about 26122 µs, so startMs 1000
					// first keeps frame 39, which starts near 1018.8 ms.
					if (f[2] >= startMs * 1000 && f[2] < endMs * 1000) {
						in.seek(f[0]);
						// Every length frameLength can return stays under 3000 bytes, so one
						// buffer holds a whole frame.
						in.readFully(buf, 0, (int) f[1]);
						os.write(buf, 0, (int) f[1]);
					}
				}
				return;
			}
			long sampleRate = le32(fmtChunk, 4) & 0xffffffffL;
			int blockAlign = (fmtChunk[12] & 0xff) | (fmtChunk[13] & 0xff) << 8;
			// Multiplying by the rate before dividing keeps precision, and the offset stays on a
			// sample-frame boundary. Example: 1500 ms at 44100 Hz with block align 4 gives 66150
			// frames, or 264600 bytes. A start past the data gives from = dataSize and len 0.
			long from = Math.min(dataSize, startMs * sampleRate / 1000 * blockAlign);
			long len = Math.min(dataSize, endMs * sampleRate / 1000 * blockAlign) - from;
			// RIFF chunks are padded to even length; the pad byte is not counted in the chunk's
			// size field.
			int fmtPad = fmtChunk.length & 1;
			// 28 is the "RIFF" and "WAVE" ids, the "fmt " and "data" ids, and the three size
			// fields.
			ByteBuffer header = ByteBuffer.allocate(28 + fmtChunk.length + fmtPad)
					.order(ByteOrder.LITTLE_ENDIAN);
			// The RIFF size counts everything after its own 8 bytes: "WAVE", the two chunk
			// headers, the fmt body with its pad, and the data with its pad.
			header.put(ascii("RIFF")).putInt((int) (20 + fmtChunk.length + fmtPad + len + (len & 1)))
					.put(ascii("WAVEfmt ")).putInt(fmtChunk.length).put(fmtChunk);
			if (fmtPad == 1) {
				header.put((byte) 0);
			}
			header.put(ascii("data")).putInt((int) len);
			os.write(header.array());
			in.seek(dataOffset + from);
			for (long left = len; left > 0; ) {
				int n = (int) Math.min(buf.length, left);
				in.readFully(buf, 0, n);
				os.write(buf, 0, n);
				left -= n;
			}
			if ((len & 1) == 1) {
				os.write(0);
			}
		}
	}

	private void readWav() throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] h = new byte[12];
			in.readFully(h);
			if (!tagAt(h, 0, h.length, "RIFF") || !tagAt(h, 8, h.length, "WAVE")) {
				throw new IOException("Not a WAV file: " + file.getName());
			}
			long pos = 12;
			// Stops once both chunks are found or when no room is left for another 8-byte chunk
			// header.
			while (pos + 8 <= in.length() && (fmtChunk == null || dataOffset == 0)) {
				in.seek(pos);
				in.readFully(h, 0, 8);
				long size = le32(h, 4) & 0xffffffffL;
				if (tagAt(h, 0, 8, "fmt ")) {
					// The walk advances from pos, not from the file pointer, so reading the body
					// here does not disturb it.
					fmtChunk = new byte[(int) size];
					in.readFully(fmtChunk);
				} else if (tagAt(h, 0, 8, "data")) {
					dataOffset = pos + 8;
					dataSize = Math.min(size, in.length() - dataOffset);
				}
				// Example: a chunk of size 17 at pos moves to pos + 26, that is 8 header bytes, 17
				// body bytes and 1 pad byte.
				pos += 8 + size + (size & 1);
			}
			if (fmtChunk == null || dataOffset == 0) {
				throw new IOException("No fmt or data chunk in " + file.getName());
			}
			// Uses the byte rate: 1,764,000 bytes at 176400 B/s gives 10000 ms.
			durationMs = dataSize * 1000.0 / (le32(fmtChunk, 8) & 0xffffffffL);
		}
	}

	private void readMp3() throws IOException {
		long start = 0;
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] h = new byte[10];
			if (raf.length() >= 10) {
				raf.readFully(h);
				if (tagAt(h, 0, 10, "ID3")) {
					// The tag size is syncsafe, 7 bits per byte, and excludes the 10-byte header;
					// flag 0x10 adds a 10-byte footer. Example: size bytes 00 00 02 01 give 257,
					// so frames start at 267.
					start = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f))
							+ ((h[5] & 0x10) != 0 ? 10 : 0);
				}
			}
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			long pos = 0;
			// Stops early if the file ends inside the tag.
			while (pos < start && in.read() >= 0) {
				pos++;
			}
			byte[] body = new byte[8192];
			// The last bytes read, newest in the low byte. have counts bytes shifted in since the
			// last accepted frame, so old header bytes are never tested again as a new header.
			int header = 0;
			int have = 0;
			int b;
			while ((b = in.read()) >= 0) {
				header = header << 8 | b;
				pos++;
				// pos is now just past the 4 header bytes, so the frame starts at pos - 4.
				int len = ++have < 4 ? -1 : frameLength(header);
				if (len < 0) {
					continue; // no frame header here: slide on by one byte
				}
				// Frames recorded so far are kept when the file ends mid-frame.
				if (readFully(in, body, len - 4) < len - 4) {
					break; // truncated last frame
				}
				// Only the first accepted frame can be a VBR header. It is skipped without being
				// recorded or adding duration.
				if (frames.isEmpty() && isVbrHeader(header, body, len - 4)) {
					pos += len - 4;
					have = 0;
					continue;
				}
				frames.add(new long[]{pos - 4, len, Math.round(durationMs * 1000)});
				// Example: MPEG1 layer 3 at 44100 Hz adds 1152 * 1000 / 44100, about 26.12 ms.
				durationMs += samples(header) * 1000.0 / sampleRate(header);
				pos += len - 4;
				have = 0;
			}
		}
	}

	/**
	 * Returns fewer than len bytes only when the stream ends.
	 */
	private static int readFully(InputStream in, byte[] buf, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int n = in.read(buf, done, len - done);
			if (n < 0) {
				break;
			}
			done += n;
		}
		return done;
	}

	/** 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5, 1 = reserved. */
	private static int version(int h) {
		return (h >>> 19) & 3;
	}

	/** 1, 2 or 3; 4 = reserved. */
	private static int layer(int h) {
		// Bits 17-18: 3, 2 and 1 map to layers 1, 2 and 3; 0 maps to 4.
		return 4 - ((h >>> 17) & 3);
	}

	private static int sampleRate(int h) {
		int rate = SAMPLE_RATES[(h >>> 10) & 3];
		// MPEG1 uses the table rate, MPEG2 half of it and MPEG2.5 a quarter; version 1 is rejected
		// before this is reached.
		return version(h) == 3 ? rate : version(h) == 2 ? rate / 2 : rate / 4;
	}

	private static int samples(int h) {
		return layer(h) == 1 ? 384 : layer(h) == 2 || version(h) == 3 ? 1152 : 576;
	}

	/** The length of the frame that this header starts, or -1 if it is no valid frame header. */
	private static int frameLength(int h) {
		// The top 11 bits must all be set (frame sync).
		if ((h & 0xFFE00000) != 0xFFE00000 || version(h) == 1 || layer(h) == 4) {
			return -1;
		}
		int row = version(h) == 3 ? layer(h) - 1 : layer(h) == 1 ? 3 : 4;
		int kbps = BITRATES[row][(h >>> 12) & 15];
		int rate = sampleRate(h);
		if (kbps <= 0 || rate == 0) {
			return -1; // free format, bad bitrate or reserved sample rate
		}
		int pad = (h >>> 9) & 1;
		if (layer(h) == 1) {
			return (12000 * kbps / rate + pad) * 4;
		}
		// Example: MPEG1 layer 3 at 128 kbps and 44100 Hz gives 144 * 1000 * 128 / 44100 = 417
		// bytes, or 418 with the padding bit.
		return samples(h) / 8 * 1000 * kbps / rate + pad;
	}

	private static boolean isVbrHeader(int h, byte[] body, int len) {
		boolean mono = ((h >>> 6) & 3) == 3;
		// The side info takes 32 or 17 bytes for MPEG1 (stereo, mono) and 17 or 9 otherwise, plus
		// 2 when the protection bit is 0 and a CRC follows the header. VBRI sits at a fixed 32.
		int at = (version(h) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17)) + (((h >>> 16) & 1) == 0 ? 2 : 0);
		return tagAt(body, at, len, "Xing") || tagAt(body, at, len, "Info") || tagAt(body, 32, len, "VBRI");
	}

	private static boolean tagAt(byte[] b, int at, int len, String tag) {
		// Returns false instead of reading past len.
		if (at + tag.length() > len) {
			return false;
		}
		for (int i = 0; i < tag.length(); i++) {
			if (b[at + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static int le32(byte[] b, int at) {
		// Callers mask the result with 0xffffffffL when they need it unsigned.
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}
}
