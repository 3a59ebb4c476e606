/*
 * Serializes ints, booleans, strings and int arrays to bytes and reads them back in the same
 * order. The no-argument constructor makes a writer: writes append chunks and grow size, then
 * toBytes joins them. The byte-array constructor makes a reader that advances position through
 * data. A writer has no data and a reader no chunks, so crossing roles throws
 * NullPointerException.
 */
package app.render;

import java.util.Vector;

import app.util.ByteUtils;

public class PacketBuffer {

  public Vector<byte []> chunks;
  public byte[] data;

  public int size;
  public int position;


  public PacketBuffer() {
    chunks = new Vector<byte[]>();
  }

  public PacketBuffer(byte[] data) {
    this.data = data;
    position = 0;
  }


  public int[] readIntArray() {
    // A negative length prefix throws NegativeArraySizeException before any element is read.
    int len = readInt();
    int[] values = new int[len];
    for (int i=0; i < len; i++)
      values[i] = readInt();
    return values;
  }

  public void writeIntArray(int[] values) {
    int len = values.length;
    writeInt(len);
    for (int i=0; i < len; i++)
      writeInt(values[i]);
  }

  public int[][] readIntArray2D() {
    // Each row is read with its own length prefix, so ragged arrays round-trip unchanged.
    int len = readInt();
    int[][] values = new int[len][];
    for (int i=0; i < len; i++)
      values[i] = readIntArray();
    return values;
  }

  public void writeIntArray2D(int[][] values) {
    writeInt(values.length);
    for (int i=0; i < values.length; i++)
      writeIntArray(values[i]);
  }

  // joins the written chunks into one array
  public byte[] toBytes() {
    byte[] listBytes = new byte[size];
    // Here position serves as the write index, so after this call it equals size.
    position = 0;
    for (byte[] item : chunks)
      copyBytes(listBytes, item);
    return listBytes;
  }

  public boolean readBoolean() {
    // Any byte other than 1 reads as false.
    boolean value = data[position] == 1;
    position++;
    return value;
  }

  public void writeBoolean(boolean value) {
    byte[] item = new byte[1];
    item[0] = (byte) (value? 1: 0);
    chunks.add(item);
    size += 1;
  }

  // copy the item bytes into listBytes, starting at the current position
  public final void copyBytes(byte[] listBytes, byte[] item) {
    for (int i=0; i < item.length; i++)
      listBytes[position++] = item[i];
  }

  public int readInt() {
    int value = ByteUtils.bytesToInt(data, position);
    position += 4;
    return value;
  }

  public void writeInt(int value) {
    byte[] item = ByteUtils.intToBytes(value);
    chunks.add(item);
    size += 4;
  }

  public String readString() {
    int len = readInt();
    String value = new String(data, position, len);
    position += len;
    return value;
  }

  // length prefix followed by the raw bytes
  public void writeString(String text) {
    // Both directions use the platform default charset, and the prefix counts bytes, not
    // characters: for example, "ab" adds 4 + 2 = 6 to size.
    byte[] bytes = text.getBytes();
    int len = bytes.length;
    writeInt(len);

    chunks.add(bytes);
    size += len;
  }
}
