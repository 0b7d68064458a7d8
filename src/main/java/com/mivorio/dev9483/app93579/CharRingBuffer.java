package com.mivorio.dev9483.app93579;

import java.util.NoSuchElementException;

/**
 * A fixed-size ring buffer of chars. When the buffer is full, adding an entry overwrites the
 * entry at the opposite end.
 */
public final class CharRingBuffer
{
    final char[] buffer;

    // Indicates the position of the head of the buffer (oldest entry)
    int head;
    // Indicates the current size of the buffer (number of entries)
    int size;

    int mask;

    /**
     * Returns the smallest power of two that is greater than or equal to size, and at least 4.
     *
     * @return The closest power of 2 to size, greater than
     * or equal to size.
     */
    static int findNextPositivePowerOfTwo(int size)
    {
        if (size < 4)
        {
            size = 4;
        }
        else
        {
            // round up to the next power of two
            size = size - 1;
            // Shifting the high bit right fills every lower bit. For 5: 5-1=4 (100b) becomes 111b,
            // and adding one gives 8. Subtracting first keeps exact powers of two unchanged.
            size |= size >>> 1;
            size |= size >>> 2;
            size |= size >>> 4;
            size |= size >>> 8;
            size |= size >>> 16;
            size = size + 1;
        }
        return size;
    }

    public CharRingBuffer(int initialSize)
    {
        int size = findNextPositivePowerOfTwo(initialSize);
        buffer = new char[size];
        // Capacity is a power of two, so index & mask wraps like modulo. With length 8 and mask 7,
        // index 8 maps to 0 and -1 maps to 7.
        mask = buffer.length - 1;
    }

    /**
     * Returns the number of additional elements that can be added before entries are overwritten.
     */
    public int remainingCapacity()
    {
        return buffer.length - size;
    }

    public void addFirst(char e)
    {
        // Steps head back one slot. When the buffer is full this overwrites the newest entry, and
        // size stays at capacity.
        head = (head - 1) & mask;
        buffer[head] = e;
        if (size != buffer.length) size++;
    }

    public boolean endsWith(CharSequence seq)
    {
        if (size < seq.length()) return false;

        int len = seq.length();
        // Unmasked start of the last len entries. Example: head 6, size 4, len 2, length 8 gives
        // 8, which masks to 0.
        int seqOffset = size - seq.length() + head;

        for (int i = 0; i < len; i++)
        {
            if (buffer[(seqOffset + i) & mask] != seq.charAt(i)) return false;
        }

        return true;
    }

    public boolean endsWith(char[] charArray)
    {
        if (size < charArray.length) return false;

        int len = charArray.length;
        int seqOffset = size - charArray.length + head;

        for (int i = 0; i < len; i++)
        {
            if (buffer[(seqOffset + i) & mask] != charArray[i]) return false;
        }

        return true;
    }

    public char removeFirst()
    {
        if (size == 0) throw new NoSuchElementException();

        char result = buffer[head];
        head = (head + 1) & mask;
        size--;
        return result;
    }

    public boolean addLast(char e)
    {
        int sum = (head + size);
        int tail = sum & mask;
        buffer[tail] = e;
        // When full, the write lands on the oldest slot, so head advances and size stays at
        // capacity.
        if (size == buffer.length) head = (head + 1) & mask;
        else size++;
        return true;
    }

    // Returns the first element of the buffer or 0 (null char) if empty
    public char peekFirst()
    {
        // A stored zero char cannot be told apart from an empty buffer.
        return size == 0 ? (char) 0 : buffer[head];
    }

    // Returns the last element of the buffer or 0 (null char) if empty
    public char peekLast()
    {
        return size == 0 ? (char) 0 : buffer[(head + size - 1) & mask];
    }

    public String toString()
    {
        char[] result = new char[size];
        if (size > 0)
        {
            int sum = (head + size);
            int tail = sum & mask;

            // A contiguous range is copied once, a wrapped one in two parts. Example: length 8,
            // head 6, size 4 copies slots 6–7, then slots 0–1.
            if (head < tail)
            {
                System.arraycopy(buffer, head, result, 0, size);
            }
            else if (head != 0)
            {
                if (head >= tail)
                {
                    int endLen = buffer.length - head;
                    System.arraycopy(buffer, head, result, 0, endLen);
                    System.arraycopy(buffer, 0, result, endLen, tail);
                }
            }
            else
            {
                System.arraycopy(buffer, 0, result, 0, size);
            }
        }

        return new String(result);
    }
}
