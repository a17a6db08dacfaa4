/*
 * Streams media to a server over a raw TCP socket. start connects to the ip and port given to the
 * constructor, opens an output stream and writes an identification frame; after that,
 * sendVideoData and sendAudioData each write a 24-byte little-endian header followed by the
 * payload. Each header holds four fixed marker bytes, an int offset of 0, a long timestamp, an int
 * frame type and an int payload length. The socket and stream are static, so every instance writes
 * to whichever connection started last. Sends require a successful start, and close ends the
 * connection.
 */
package com.zendelix.shared.web;

import android.content.Context;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class UpstreamAPI {
	public interface UpstreamAPICallback<T> {
		public void onComplete();
		public void onFail();
	}
	
	private static final int TYPE_MOB_ID = 1;

	private static final int TYPE_MOB_UPVIDEO = 33;

	private static final int TYPE_MOB_UPAUDIO = 34;

	private static final int TYPE_MOB_UPSCRIPT = 36;

	private static final int TYPE_MOB_UPH264 = 40;

	private static final int TYPE_TWA_ID = 2;
	
	private static final int TYPE_TWA_AAC_32 = 16;
	
	private static final int TYPE_TWA_AAC = 17;

	private static final int TYPE_TWA_ADPCM = 18;

	private static final int TYPE_TWA_G726 = 19;

	private static final int TYPE_TWA_Nellymoser = 20;
	
	private static final int TYPE_TWA_AAC_LC = 22;
	
	private static final int SOCKET_TIMEOUT = 5000;
	
	/**
	 * Static, so starting a second instance replaces the socket, and its stream in mSocketOut,
	 * that any earlier instance writes to.
	 */
	private static Socket mSocket;
	
	private static DataOutputStream mSocketOut;
	
	private String TAG = "UpstreamAPI";
	
	private String mUPID;
	
	private String mIp;
	
	private int mPort;
	
	private Context mContext;
	
	private UpstreamAPICallback<?> mCallback;
	
	private static final String SERVER_ADDR = "192.168.42.228";
	
	private static final int SERVER_PORT = 12345;
	
	/**
	 * port is parsed with Integer.valueOf, so "8080" becomes 8080 and non-numeric text throws
	 * NumberFormatException.
	 */
	public UpstreamAPI(String upID, String ip, String port, Context context) {
		mUPID = upID;
		mIp = ip;
		mPort = Integer.valueOf(port);
		mContext = context;
		
		DBLog.d(TAG, upID + ":" + ip + ":" + port);
	}
	
	public UpstreamAPI(String upID, String ip, String port, Context context, UpstreamAPICallback<?> callback) {
		mUPID = upID;
		mIp = ip;
		mPort = Integer.valueOf(port);
		mContext = context;
		mCallback = callback;
	}
	
	/**
	 * Header size works out as 4 marker bytes + 4 offset + 8 timestamp + 4 type + 4 length = 24.
	 * The timestamp is wall-clock milliseconds, and the frame type is TYPE_MOB_UPH264 (40).
	 */
	public void sendVideoData(byte[] videoData, int videoLen) throws IOException {
		int HEADER_SIZE = 24;
		ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_SIZE);

		// Offset
		long offset = 0x0;

		// Timestamp
		long timestamp = 0;
		timestamp = Calendar.getInstance().getTimeInMillis();

		// Frame Type
		int frameType = TYPE_MOB_UPH264;
		
		// Writing frame to buffer
		byte[] theBuffer = new byte[HEADER_SIZE];

		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put((byte) 0x4D);
		byteBuffer.put((byte) 0x4F);
		byteBuffer.put((byte) 0x42);
		byteBuffer.put((byte) 0x55);
		
		// Offset
		byteBuffer.putInt((int)offset);
		
		// Timestamp
		byteBuffer.putLong(timestamp);
		
		// Frame Type
		byteBuffer.putInt(frameType);
		
		// Data length
		byteBuffer.putInt(videoLen);

		((Buffer) byteBuffer).rewind();
		// The puts leave the position at 24; rewinding to 0 first lets get copy all 24 bytes into
		// theBuffer.
		byteBuffer.get(theBuffer);

		// Write header and video data
		mSocketOut.write(theBuffer, 0, HEADER_SIZE);
		// Writes the first videoLen bytes of videoData, so videoLen must not exceed the array
		// length; a NullPointerException follows if start never created mSocketOut.
		mSocketOut.write(videoData, 0, videoLen);
		mSocketOut.flush();
	}

	/**
	 * Same 24-byte header layout as sendVideoData, with frame type TYPE_TWA_AAC_LC (22) and
	 * audioLen as the length field.
	 */
	public void sendAudioData(byte[] audioData, int audioLen) throws IOException {
		int HEADER_SIZE = 24;
		ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_SIZE);

		// Offset
		long offset = 0x0;

		// Timestamp
		long timestamp = 0;
		timestamp = Calendar.getInstance().getTimeInMillis();

		// Frame Type
		int frameType = TYPE_TWA_AAC_LC;
		
		// Writing frame to buffer
		byte[] theBuffer = new byte[HEADER_SIZE];

		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put((byte) 0x4D);
		byteBuffer.put((byte) 0x4F);
		byteBuffer.put((byte) 0x42);
		byteBuffer.put((byte) 0x55);
		
		// Offset
		byteBuffer.putInt((int)offset);
		
		// Timestamp
		byteBuffer.putLong(timestamp);
		
		// Frame Type
		byteBuffer.putInt(frameType);
		
		// Data length
		byteBuffer.putInt(audioLen);

		((Buffer) byteBuffer).rewind();
		byteBuffer.get(theBuffer);

		// Write header and audio data
		mSocketOut.write(theBuffer, 0, HEADER_SIZE);
		mSocketOut.write(audioData, 0, audioLen);
		mSocketOut.flush();
	}

	/**
	 * Steps run in order: connect, open the stream, write the identification frame; any failure
	 * returns false, and the later two also close the socket.
	 */
	public boolean start() {
		// Create socket
		mSocket = new Socket();
		
		try {
			// Waits at most SOCKET_TIMEOUT (5000 ms) for the connection.
			mSocket.connect(new InetSocketAddress(mIp, mPort), SOCKET_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Create outputstream
		try {
			mSocketOut = new DataOutputStream(mSocket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
			closeSocketQuietly();
			return false;
		}

		// Write upstream header
		try {
			writeUpStreamHead();
		} catch (IOException e) {
			e.printStackTrace();
			closeSocketQuietly();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Closing the socket also closes its output stream; throws NullPointerException if start was
	 * never called.
	 */
	public void close() throws IOException {
		mSocket.close();
	}
	
	private void closeSocketQuietly() {
		try {
			mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the identification frame: a header with type TYPE_MOB_ID (1), timestamp 0 and length
	 * 32 + upid.length(), then the upid bytes, zero padding and the user bytes.
	 */
	private void writeUpStreamHead() throws IOException {
		// Variable for header
		int HEADER_SIZE = 24;
		ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_SIZE);

		// Offset
		long offset = 0x0;
		
		// Timestamp
		long timestamp = 0;
		
		// Frame Type
		int frameType = TYPE_MOB_ID;
		
		// Writing frame to buffer
		byte[] theBuffer = new byte[HEADER_SIZE];
		
		// UPID
		String upid = mUPID;
		
		// Requires the application context to be a MySpotCamGlobalVariable, otherwise this cast
		// throws ClassCastException.
		MySpotCamGlobalVariable globalVariable = (MySpotCamGlobalVariable) mContext.getApplicationContext();
		String user = upid;
		
		// Write Header
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put((byte) 0x4D);
		byteBuffer.put((byte) 0x4F);
		byteBuffer.put((byte) 0x42);
		byteBuffer.put((byte) 0x55);
		
		// Offset
		byteBuffer.putInt((int)offset);
		
		// Timestamp
		byteBuffer.putLong(timestamp);
		
		// Frame Type
		byteBuffer.putInt(frameType);
		
		// Data length
		byteBuffer.putInt(32 + upid.length());
		
		// Flush buffer
		((Buffer) byteBuffer).rewind();
		byteBuffer.get(theBuffer);
		
		// Write UPID
		byte[] upidBuffer = upid.getBytes();

		// Calculate need buffer size
		int needBufLen = 32;
		int needBufLenForUpid = 0;
		
		// If string is less than need buffer size, create more empty buffer
		// to reach 32 byte
		if (upid.length() < needBufLen) {
			// For a 10-character upid, 22 zero bytes pad it to 32, and the 10 user bytes that
			// follow make 42, matching the length field. A upid of 32 or more characters gets no
			// padding.
			needBufLenForUpid = needBufLen - upid.length();
		}

		// Create buffer, the buffer has been initialize with 0
		byte[] emptyByteForUpidBuffer = new byte[needBufLenForUpid];
		
		// Write user
		byte[] userBuffer = user.getBytes();
		
		// Write data to the stream
		mSocketOut.write(theBuffer, 0, HEADER_SIZE);
		mSocketOut.write(upidBuffer, 0, upidBuffer.length);
		mSocketOut.write(emptyByteForUpidBuffer, 0, emptyByteForUpidBuffer.length);
		mSocketOut.write(userBuffer, 0, userBuffer.length);
		
		mSocketOut.flush();
	}

}
