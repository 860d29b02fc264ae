package com.welritor.ble.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The meter's side of a serial link, played through Robolectric's socket shadow. Frames are those
 * the Contec stand-ins define: start, command, payload length, payload, checksum.
 */
public class SerialMeter {
    private final BluetoothSocket bluetoothSocket;
    private final ShadowBluetoothSocket socket;

    public SerialMeter(BluetoothDevice device) throws IOException {
        // Robolectric hands every caller the same socket.
        bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket = Shadow.extract(bluetoothSocket);
    }

    /** The app's connect will fail with this message. */
    public void refuse(String message) throws IOException {
        socket.setConnectException(new IOException(message));
        bluetoothSocket.close();
    }

    /** The meter switches off. */
    public void hangUp() throws IOException {
        socket.getInputStreamFeeder().close();
    }

    /** The next frame the app wrote, after checking its start byte and checksum. */
    public byte[] read(int start) throws IOException {
        byte[] head = readBytes(3);
        byte[] frame = Arrays.copyOf(head, 4 + (head[2] & 0xFF));
        System.arraycopy(readBytes(frame.length - 3), 0, frame, 3, frame.length - 3);
        assertEquals(start, frame[0] & 0xFF);
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        assertEquals(sum & 0xFF, frame[frame.length - 1] & 0xFF);
        return frame;
    }

    private byte[] readBytes(int count) throws IOException {
        InputStream in = socket.getOutputStreamSink();
        long deadline = System.currentTimeMillis() + 5000;
        while (in.available() < count) {
            if (System.currentTimeMillis() > deadline) {
                fail("the app wrote nothing more");
            }
            sleep();
        }
        byte[] bytes = new byte[count];
        assertEquals(count, in.read(bytes));
        return bytes;
    }

    /** Sends frames in one write, as a meter's burst arrives. */
    public void send(int[]... frames) throws IOException {
        byte[] bytes = new byte[0];
        for (int[] frame : frames) {
            int at = bytes.length;
            bytes = Arrays.copyOf(bytes, at + frame.length);
            for (int i = 0; i < frame.length; i++) {
                bytes[at + i] = (byte) frame[i];
            }
        }
        socket.getInputStreamFeeder().write(bytes);
        socket.getInputStreamFeeder().flush();
    }

    public static int[] frame(int start, int command, int... payload) {
        int[] frame = new int[payload.length + 4];
        frame[0] = start;
        frame[1] = command;
        frame[2] = payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = sum & 0xFF;
        return frame;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
