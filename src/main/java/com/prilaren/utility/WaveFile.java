/*
 * Writes little-endian 16-bit PCM to a WAVE file. The constructor truncates the file, setFormat
 * writes the 44-byte header with zero sizes, and writeData appends bytes after the header. close
 * then patches in the real sizes, so a file that is never closed keeps zero sizes.
 */
package com.prilaren.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM samples to a RIFF/WAVE file. The header is written by setFormat with empty sizes,
 * which close() fills in.
 */
public class WaveFile {

    /**
     * RIFF header (12 bytes) plus fmt chunk (24) plus data chunk header (8).
     */
    private static final int HEADER_SIZE = 44;

    private RandomAccessFile mFile;
    private int mDataBytes = 0;

    public WaveFile(Context context, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        mFile = new RandomAccessFile(file, "rw");
        mFile.setLength(0);
    }

    public void setFormat(int bits, int channels, int sampleRate) throws IOException {
        // For example, 16 bits and 2 channels give 4 bytes per frame, which is a byte rate of
        // 176400 at 44100 Hz.
        int blockAlign = channels * bits / 8;
        mFile.seek(0);
        mFile.writeBytes("RIFF");
        writeInt(0);
        mFile.writeBytes("WAVE");
        mFile.writeBytes("fmt ");
        writeInt(16);
        writeShort(1); // PCM
        writeShort(channels);
        writeInt(sampleRate);
        writeInt(sampleRate * blockAlign);
        writeShort(blockAlign);
        writeShort(bits);
        mFile.writeBytes("data");
        writeInt(0);
    }

    public void writeData(short[] samples) throws IOException {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Low byte first: 0x1234 is written as 0x34 then 0x12.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        // The offset comes from the bytes written so far, not from the file pointer.
        mFile.seek(HEADER_SIZE + mDataBytes);
        mFile.write(bytes);
        mDataBytes += bytes.length;
    }

    public void close() throws IOException {
        mFile.seek(4);
        // Counts everything after the first 8 bytes, so 1000 data bytes give 36 + 1000 = 1036.
        writeInt(HEADER_SIZE - 8 + mDataBytes);
        mFile.seek(40);
        writeInt(mDataBytes);
        mFile.close();
    }

    private void writeInt(int v) throws IOException {
        mFile.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private void writeShort(int v) throws IOException {
        mFile.write(new byte[] {(byte) v, (byte) (v >> 8)});
    }
}
