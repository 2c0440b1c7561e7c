package prg.innards.network.ircp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import prg.innards.math.BaseMath;
import prg.innards.util.log.Log;

/**
 * Helpers for writing and reading primitive arrays, strings, serialized
 * objects and sub packet headers to and from ByteBuffers for IRCP UDP packets.
 * 
 * Strings are written one byte per char, null terminated and zero padded
 * to a multiple of 4 bytes. Indexed arrays are written as (index,value) pairs.
 */
 
public class IRCPUDPUtils implements IRCPConstants
{
    protected final static boolean ALLOW_NONZEROS_IN_STRING_PADDING = false;
    /**
     * Only the starting size of each thread's read buffer. Longer strings are still read, and the
     * buffer grows to fit them.
     */
    protected static int MAX_STRING_LENGTH = 200;
    protected final static boolean USE_ONE_BYTE_CHARS_IN_STRINGS = true;
    /** the classes a received object may be made of: the lab's own, and Java's basic values and collections */
    protected final static ObjectInputFilter OBJECT_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.math.*;java.util.*;prg.**;zaltefen.**;!*");

    public static char checkSum(ByteBuffer bb)
    {
        return checkSum(bb,-1);
    }
    
    public static char checkSum(ByteBuffer bb,int///not implemented
            num_chars_in_checksum)
    {
        char sum = (char)0;
        // Chars are read in bb's byte order, and an odd trailing byte is left out of the sum.
        for(int i=0,num=bb.remaining()/2;i<num;i++)
        {
            sum += bb.getChar();
        }
        // Rewind sets the position to 0, not to where it began, and discards the mark.
        bb.rewind();

        // The negation makes the chars plus the result wrap to zero. Chars 1 and 2 sum to 3, the
        // result is 0xFFFD, and 3 + 0xFFFD = 0x10000, which is 0 as a char.
        return (char)(0 - sum);
    }

    public static char charify(int i)
    {
        if(i > Character.MAX_VALUE)
            throw new IllegalArgumentException("Cannot write \""+i+
                    "\" as char, too big!(i="+i+")");
        
        return (char)i;
    }
    
    public static byte byteify(int i)
    {
        // Unsigned values pass: 200 is stored as the byte -56, which has the same bit pattern.
        if(i > 255)//accepts values up to the unsigned byte max
            throw new IllegalArgumentException("Cannot write \""+i+
                    "\" as byte, too big!(i="+i+")");
        
        return (byte)i;
    }
    public static byte byteify(byte b)
    {
        return b;
    }
    
    public static float floatify(double d)
    {
        // Values inside float range may still lose precision in the cast.
        if(d > Float.MAX_VALUE || d < (0 - Float.MAX_VALUE))
            throw new IllegalArgumentException("Cannot write \""+d+
                    "\" as float, too big or small!(d="+d+")");

        return (float)d;
        
    }
    
    public static int intify(byte b)
    {
        return BaseMath.intify(b);
    }
    
    public static int intify(char c)
    {
        return c;
    }
    
    //@todo optimize, don't call put so much (for non direct byte buffers)
    public static void write(String[] s, ByteBuffer bb)
    {
        write(s,0,s.length,bb);
    }
    
    //@todo optimize, don't call put so much (for non direct byte buffers)
    public static void write(byte[] ba,int offset,int length, ByteBuffer bb)
    {
        bb.put(ba,offset,length);
    }
    
    public static void write(ByteBuffer ba,int offset,int length, ByteBuffer bb)
    {
        // The fast path leaves ba's position at its limit. The other path hands ba back with its
        // position and limit unchanged.
        if(offset == ba.position() && length == (ba.limit() - offset))
            bb.put(ba);
        else
        {
            int oldPos = ba.position();
            int oldLimit = ba.limit();
            // Limit is narrowed before position is moved, because position(offset) throws if
            // offset lies beyond the current limit.
            ba.limit(offset + length);
            ba.position(offset);
            bb.put(ba);
            // Limit is restored before position, because oldPos may lie beyond the narrowed limit.
            ba.limit(oldLimit);
            ba.position(oldPos);
        }
    }
    
    //@todo optimize, don't call put so much (for non direct byte buffers)
    public static void write(String[] s, int start,int length, ByteBuffer bb)
    {
        // Runs from start up to, but not including, length, so length acts as an end index: start
        // 2 and length 4 write s[2] and s[3].
        for(int i=start;i<length;i++)
            write(s[i],bb);
    }
    
    public static int readStringArray(final String[] s, ByteBuffer bb, int length_in_bytes)
    {//why is this different to read indexed string array? well one has indices and one does not, there may be no delim to stop on!?!
        // Whole strings are read until end is reached. If end falls inside a string, reading
        // carries on through that string's terminator and padding.
        int end = bb.position() + length_in_bytes;
        int index = 0;
        while(bb.position() < end)
            s[index++] = readString(bb);
        return index;
    }
    
    public static void writeIndexed(String[] s,int[] indices, ByteBuffer bb)
    {
        writeIndexed(s,indices,0,indices == null?s.length:indices.length,bb);
    }
    public static void writeIndexed(String[] s,int[] indices, int start,int length, ByteBuffer bb)
    {
        if(indices == null)
            for(int i=start;i<length;i++)
            {
                bb.putInt(i);
                write(s[i],bb);
            }
        else
            for(int i=start;i<length;i++)
            {
                bb.putInt(indices[i]);
                write(s[indices[i]],bb);
            }
    }

    public static int readIndexedStringArray(final String[] s, int[] indices, ByteBuffer bb, int length_in_bytes)
    {
        int end = bb.position() + length_in_bytes;
        int numRead = 0;

        if(indices == null)
        {
            while(bb.position() < end)
            {
                // Without indices, each value lands at the index read from the wire, so s must be
                // longer than any index sent. Slots that were not sent keep their old contents.
                int index = bb.getInt();
                s[index] = readString(bb);
                numRead++;
            }
        }
        else
            while(bb.position() < end)
            {
                // With an indices array, values are packed from s[0] in arrival order and each
                // wire index goes into indices at the same slot. Both arrays need room for every
                // entry read.
                indices[numRead] = bb.getInt();
                s[numRead++] = readString(bb);
            }

        return numRead;
    }

    //@todo optimize, don't call put so much (for non direct byte buffers) etc
    public static void write(int[] s, ByteBuffer bb)
    {
        write(s,0,s.length,bb);
    }
    
    //@todo optimize, don't call put so much (for non direct byte buffers) etc
    public static void write(byte[] s, ByteBuffer bb)
    {
        write(s,0,s.length,bb);
    }
    
    //@todo optimize, don't call put so much (for non direct byte buffers) etc
    public static void write(int[] s, int start, int length, ByteBuffer bb)
    {
        for(int i=start;i<length;i++)
            bb.putInt(s[i]);
    }
    

    /**
     * array passed is assumed to be big enough
     * 
     * returns the number read.
     * 
     * @param length_in_bytes the number of bytes to read; required because
     * there is no separate indices array, thus there may be no end of array marker
     */ 
    public static int readIntArray(final int[] s, ByteBuffer bb, int length_in_bytes)
    {
        int end = bb.position() + length_in_bytes;
        int index = 0;
        while(bb.position() < end)
            s[index++] = bb.getInt();
        return index;
    }
    /**
     * array passed is assumed to be big enough
     * 
     * returns the number read.
     * 
     * @param length_in_bytes the number of bytes to read; required because
     * there is no separate indices array, thus there may be no end of array marker
     */ 
    public static int readByteArray(final byte[] s, ByteBuffer bb, int length_in_bytes)
    {
        int end = bb.position() + length_in_bytes;
        int index = 0;
        while(bb.position() < end)
            s[index++] = bb.get();
        return index;
    }

    public static Serializable readObject(ByteBuffer bb,int length_of_object)
    {
        // bb moves past length_of_object bytes before parsing starts, so it stays advanced even
        // when null is returned.
        byte[] tmpStorage = new byte[length_of_object];//it'd be better
                              //to not make an extra copy etc!!
        bb.get(tmpStorage);
        ByteArrayInputStream bis = new ByteArrayInputStream(tmpStorage);
        ObjectInputStream ins = null;
        try
        {
            ins = new ObjectInputStream(bis);
            // The filter is set before readObject, so classes outside the list are rejected before
            // any instance is built. "!*" rejects everything not listed, "prg.**" includes
            // subpackages, and "java.util.*" covers only that package. A rejection surfaces as
            // InvalidClassException, an IOException, and ends in null.
            ins.setObjectInputFilter(OBJECT_FILTER);
            Serializable srl = (Serializable)ins.readObject();
            ins.close();
            return srl;
        }
        catch(IOException e)
        {
            System.err.println("Deserialize failed");
        }
        catch(ClassNotFoundException e)
        {
            System.err.println("Deserialize failed");
        }
        
        return null;
    }

    public static Serializable readObject(ByteBuffer bb)
    {
        // The object is sent as a 4 byte length followed by that many serialized bytes.
        final int length_in_bytes = bb.getInt();
        return readObject(bb,length_in_bytes);
    }
    
    public static void writeIndexed(final int[] s,final int[] indices, ByteBuffer bb)
    {
        writeIndexed(s,indices,0,indices == null ? s.length : indices.length,bb);
    }
    
    /**
     * @param s
     * @param indices null means no available indices array,
     * indices start..length-1 are written, each followed by its value in s. */
    public static void writeIndexed(final int[] s,final int[] indices,int start,int length, ByteBuffer bb)
    {
        if(indices == null)
            for(int i=start;i<length;i++)
            {
                bb.putInt(i);
                bb.putInt(s[i]);
            }
        else
            for(int i=start;i<length;i++)
            {
                // The value is looked up through the index, s[indices[i]], so s is addressed by
                // wire index. Indices {5,3,1} write (5,s[5]),(3,s[3]),(1,s[1]).
                bb.putInt(indices[i]);
                bb.putInt(s[indices[i]]);
            }
    }

    public static void writeIndexedMatchedArrays(final int[] s,final int[] indices, ByteBuffer bb)
    {
        writeIndexedMatchedArrays(s, indices, 0, indices == null ? s.length : indices.length, bb);
    }
    public static void writeIndexedMatchedArrays(final int[] s,final int[] indices,
            int start,int length, ByteBuffer bb)
    {
        if(indices == null)
            for(int i=start;i<length;i++)
            {
                bb.putInt(i);
                bb.putInt(s[i]);
            }
        else
            for(int i=start;i<length;i++)
            {
                // Unlike writeIndexed, the value here is s[i], not s[indices[i]]: s runs parallel
                // to indices, so indices {5,3,1} with s {a,b,c} writes (5,a),(3,b),(1,c). This is
                // the same pairing the indexed readers produce when given an indices array.
                bb.putInt(indices[i]);
                bb.putInt(s[i]);
            }
    }
    
    public static int readIndexedIntArray(final int[] s, int[] indices, ByteBuffer bb, int length_in_bytes)
    {
        // Each entry is a 4 byte index plus a 4 byte value, so 3 entries take 24 bytes.
        if(length_in_bytes%8 != 0)
            throw new IllegalArgumentException("length of indexed int array must be multiple of 8!(got "+(length_in_bytes)+")");
        int end = bb.position() + length_in_bytes;
        int numRead = 0;
        if(indices == null)
            while(bb.position() < end)
            {
                // Same placement as readIndexedStringArray: scattered by wire index here, packed
                // with indices filled in below.
                int index = bb.getInt();
                s[index] = bb.getInt();
                numRead++;
            }
        else
            while(bb.position() < end)
            {
                indices[numRead] = bb.getInt();
                s[numRead++] = bb.getInt();
            }
        return numRead;
    }

    //@todo optimize, don't call put so much (for non direct byte buffers) etc
    public static void write(float[] s, ByteBuffer bb)
    {
        write(s,0,s.length,bb);
    }
    
    //@todo optimize, don't call put so much (for non direct byte buffers) etc
    public static void write(float[] s, int start, int length, ByteBuffer bb)
    {
        for(int i=start;i<length;i++)
            bb.putFloat(s[i]);
    }
    
    /**
     * array passed is assumed to be big enough
     * 
     * returns the number read.
     * 
     * @param length_in_bytes the number of bytes to read; required because
     * there is no separate indices array, thus there may be no end of array marker
     */ 
    public static int readFloatArray(final float[] s, ByteBuffer bb, int length_in_bytes)
    {
        int end = bb.position() + length_in_bytes;
        int index = 0;
        while(bb.position() < end)
            s[index++] = bb.getFloat();
        return index;
    }
    
    public static void writeIndexedMatchedArrays(final float[] s,final int[] indices, ByteBuffer bb)
    {
        writeIndexedMatchedArrays(s, indices, 0, indices == null ? s.length : indices.length, bb);
    }
    public static void writeIndexedMatchedArrays(final float[] s,final int[] indices,
            int start,int length, ByteBuffer bb)
    {
        if(indices == null)
            for(int i=start;i<length;i++)
            {
                bb.putInt(i);
                bb.putFloat(s[i]);
            }
        else
            for(int i=start;i<length;i++)
            {
                bb.putInt(indices[i]);
                bb.putFloat(s[i]);
            }
    }
    public static void writeIndexed(final float[] s,final int[] indices, ByteBuffer bb)
    {
        writeIndexed(s,indices,0,indices == null ? s.length : indices.length,bb);
    }
    
    /**
     * @param s
     * @param indices null means no available indices array,
     * indices start..length-1 are written, each followed by its value in s. */
    public static void writeIndexed(final float[] s,final int[] indices,int start,int length, ByteBuffer bb)
    {
        if(indices == null)
            for(int i=start;i<length;i++)
            {
                bb.putInt(i);
                bb.putFloat(s[i]);
            }
        else
            for(int i=start;i<length;i++)
            {
                bb.putInt(indices[i]);
                bb.putFloat(s[indices[i]]);
            }
    }
    public static int readIndexedFloatArray(final float[] s, int[] indices, ByteBuffer bb, int length_in_bytes)
    {
        if(length_in_bytes%8 != 0)
            throw new IllegalArgumentException("length of indexed float array must be multiple of 8!(got "+(length_in_bytes)+")");
        int end = bb.position() + length_in_bytes;
        int numRead = 0;
        if(indices == null)
            while(bb.position() < end)
            {
                // Same placement as readIndexedStringArray: scattered by wire index here, packed
                // with indices filled in below.
                int index = bb.getInt();
                s[index] = bb.getFloat();
                numRead++;
            }
        else
            while(bb.position() < end)
            {
                indices[numRead] = bb.getInt();
                s[numRead++] = bb.getFloat();
            }
        return numRead;
    }

    /**
     * writes each char as one byte, then a 0 terminator,
     * then zero padding up to a multiple of 4 bytes.
     */
    public static void write(String s, ByteBuffer bb)
    {
        int length = 0;
        if(s != null)
        {
            length = s.length();
            for(int i=0;i<length;i++)
            {
                // Only the low 8 bits of each char are kept, so chars above 255 do not read back
                // the same. A null string is written as an empty one: a terminator and 3 padding
                // bytes.
                bb.put((byte)s.charAt(i));
            }
        }
        bb.put((byte)0);//0 terminator
        
        // "eleven" is 6 chars plus terminator = 7, m = 3, so 1 pad byte gives 8. "ten" makes 4 and
        // needs no padding.
        int m = (length+1)%4;//num of bytes written (string + terminator) mod 4
        if(m != 0)
        {
            int toPad = 4 - m;
            for(int i=0;i<toPad;i++)
                bb.put((byte)0);
        }
    }
    
    /**
     * One buffer per thread lets readString run on several threads without allocating on every
     * call.
     */
    protected static ThreadLocal tempCharBufferTL = new ThreadLocal()
    {
            protected synchronized Object  initialValue()
            {
                return new char[MAX_STRING_LENGTH];
            }
    };
    
    /**
     * precondition: bb @ pos
     * postcondition: bb@pos after string and padding
     */
    public static String readString(ByteBuffer bb)
    {
        char[] tempCharBuffer = (char[])tempCharBufferTL.get();
        int index = 0;
        // A 0 terminator must come before bb's limit, otherwise bb.get throws
        // BufferUnderflowException.
        for(char next = (char)intify(bb.get())
                ;next != 0;
                next = (char)intify(bb.get()))
        {
            // The larger buffer is stored back for this thread: 200 chars become 400, so later
            // long strings on the same thread do not grow it again.
            if(index == tempCharBuffer.length) // longer than any string before it on this thread
                tempCharBufferTL.set(tempCharBuffer = Arrays.copyOf(tempCharBuffer, 2*index));
            tempCharBuffer[index++] = next;
        }

        // Redoes the writer's padding from the char count, so the position ends on the next 4 byte
        // boundary.
        int m = (index+1)%4;
        if(m != 0)
        {
            int toPad = 4 - m;
            for(int i=0;i<toPad;i++)
            {
                byte b = bb.get();
                if(b != 0)
                {
                    // Nonzero padding means the byte count is off, so this fails rather than
                    // return a string read from misaligned data.
                    throw new IllegalArgumentException("read a non zero as padding!!"
+"\nmaybe someone is allowing non-zero padding, or we are reading the wrong number of bytes/char");
                }
            }
        }
        
        return new String(tempCharBuffer,0,index);
    }

    /**
     * Note, the read size here is location dependant
     * 
     * @return the length of this sub packet, including its 4 byte header
     */
    public static int subPacketLength(ByteBuffer bb)
    {
        // An absolute read, so the position does not move. The length is an unsigned 16 bit value
        // that counts header plus body.
        int length = bb.getChar(bb.position() + SUBPACKET_LENGTH_OFFSET);
        // A length shorter than the header cannot describe a sub packet, so the whole buffer is
        // logged in decimal and hex before failing.
        if(length < SUBPACKET_HEADER_LENGTH)
        {
            Log.println("deformed packet:","ircp");
            for(int i=0;i<bb.limit();i++)
            {
                Log.print("<"+IRCPUDPUtils.intify(bb.get(i))+">","ircp");
            }
            Log.println("","ircp"); 
            Log.println("deformed packet as hex:","ircp");
            for(int i=0;i<bb.limit();i++)
            {
                Log.print("<"+Integer.toHexString(IRCPUDPUtils.intify(bb.get(i)))+">","ircp");
            }
            Log.println("","ircp"); 
            throw new IllegalArgumentException("length of sub pack must be at least 4, got:"+length);
        }
        return length;
    }
    
    public static int skipSubPacketHeader(ByteBuffer bb)
    {
        int length = subPacketLength(bb);
        // Only the header is skipped. The value returned is the body length.
        bb.position(bb.position() + SUBPACKET_HEADER_LENGTH);
        
        return length - SUBPACKET_HEADER_LENGTH;
    }
    
    public static void writeSubPacketHeader(ByteBuffer bb, final byte major,final byte minor,
            int length,int where)
    {
        // Absolute puts leave the position alone, so the header can be filled in at where after
        // the body is written and its length is known. charify throws if length exceeds 65535.
        bb.put(where,major);
        bb.put(where + MINOR_OFFSET,minor);
        bb.putChar(where + SUBPACKET_LENGTH_OFFSET,IRCPUDPUtils.charify(length));
    }
    

    public static void main(String[] args)
    {
        ByteBuffer testBB = ByteBuffer.allocate(400);
        
        int[] i  = new int[]    {10,11,12,13,14,15};
        int[] ir = new int[10];
        float[] f = new float[]  {10.1f,11.1f,12.1f,13.1f,14.1f,15.1f};
        float[] fr = new float[10];
        String[] s  = new String[]{"ten","eleven","twelve","thirteen","fourteen","fifteen"};
        String[] sr = new String[10];
        int[] indices1 = new int[]    {5,3,1};
        int[] indices2 = new int[]    {2,3,4};
        int[] indicesR = new int[10];
        
        Log.println("unindexed ints:");
        write(i,testBB);
        testBB.flip();
        // After flip the limit equals the bytes written: 6 ints × 4 = 24.
        int num = readIntArray(ir,testBB,testBB.limit());
        Log.print("wrote: ");for(int j=0;j<6;j++) Log.print("<"+i[j]+"> ");
        Log.print("\nread : ");for(int j=0;j<num;j++) Log.print("<"+ir[j]+"> ");

        Log.println("\n\nunindexed floats:");
        testBB.clear();
        write(f,testBB);
        testBB.flip();
        num = readFloatArray(fr,testBB,testBB.limit());
        Log.print("wrote: ");for(int j=0;j<6;j++) Log.print("<"+f[j]+"> ");
        Log.print("\nread : ");for(int j=0;j<num  ;j++) Log.print("<"+fr[j]+"> ");

        Log.println("\n\nunindexed strings:");
        testBB.clear();
        write(s,testBB);
        testBB.flip();
        // The six strings take 4+8+8+12+12+8 = 52 bytes, so the limit ends exactly on a string
        // boundary.
        num = readStringArray(sr,testBB,testBB.limit());
        Log.print("wrote: ");for(int j=0;j<6;j++) Log.print("<"+s[j]+"> ");
        Log.print("\nread : ");for(int j=0;j<num  ;j++) Log.print("<"+sr[j]+"> ");
        
        testBB.clear();
        Log.println("\n\nindexed ints:");
        writeIndexed(i,indices1,testBB);
        testBB.flip();
        Arrays.fill(indicesR, -1);//so we can see what is read and what not
        num = readIndexedIntArray(ir,indicesR,testBB,testBB.limit());
        Log.print("wrote: ");for(int j=0;j<3;j++) Log.print("<"+indices1[j]+" ," +i[indices1[j]]+"> ");
        Log.print("\nread : ");for(int j=0;j<num;j++) Log.print("<"+indicesR[j]+", "+ir[j]+"> ");
        
        Arrays.fill(indicesR, -1);Arrays.fill(ir, -1);testBB.rewind();
        // With null indices the pairs scatter: 15, 13 and 11 land at ir[5], ir[3] and ir[1], and
        // every other slot stays -1.
        num = readIndexedIntArray(ir,null,testBB,testBB.limit());
        Log.print("\nread2: ");for(int j=0;j<ir.length;j++) Log.print("<"+ir[j]+"> ");

        testBB.clear();
        Log.println("\n\nindexed floats:");
        writeIndexed(f,indices1,testBB);
        testBB.flip();
        Arrays.fill(indicesR, -1);//so we can see what is read and what not 
        num = readIndexedFloatArray(fr,indicesR,testBB,testBB.limit());
        Log.print("wrote: ");for(int j=0;j<3;j++) Log.print("<"+indices1[j]+" ," +f[indices1[j]]+"> ");
        Log.print("\nread : ");for(int j=0;j<num;j++) Log.print("<"+indicesR[j]+", "+fr[j]+"> ");
        
        Arrays.fill(indicesR, -1);Arrays.fill(fr, -1);testBB.rewind();
        num = readIndexedFloatArray(fr,null,testBB,testBB.limit());
        Log.print("\nread2: ");for(int j=0;j<fr.length;j++) Log.print("<"+fr[j]+"> ");

        testBB.clear();
        Log.println("\n\nindexed strings:");
        writeIndexed(s,indices1,testBB);
        testBB.flip();
        Arrays.fill(indicesR, -1);//so we can see what is read and what not
        num = readIndexedStringArray(sr,indicesR,testBB,testBB.limit());
        Log.print("wrote: ");for(int j=0;j<3;j++) Log.print("<"+indices1[j]+" ," +s[indices1[j]]+"> ");
        Log.print("\nread : ");for(int j=0;j<num;j++) Log.print("<"+indicesR[j]+", "+sr[j]+"> ");
        
        Arrays.fill(indicesR, -1);Arrays.fill(sr, "");testBB.rewind();
        num = readIndexedStringArray(sr,null,testBB,testBB.limit());
        Log.print("\nread2: ");for(int j=0;j<sr.length;j++) Log.print("<"+sr[j]+"> ");

        Log.println("");
    }

    
    protected static HashMap moduleForByteCache;
    /**
     * Finds the module name using reflection on IRCPConstants, results are cached.
     * 
     * @param b
     * @return
     */
    public static synchronized String moduleForByte(byte b)
    {
        // The first call only creates the map. Cached lookups start on later calls, and misses are
        // stored as "Unknown Module".
        if(moduleForByteCache == null)
            moduleForByteCache = new HashMap();
        else
        {
            String result = (String)moduleForByteCache.get(new Byte(b));
            if(result != null) return result;
        }
        
        Field[] fields = IRCPConstants.class.getDeclaredFields();
        
        for(int i=0;i<fields.length;i++)
        {
            Field f = fields[i];
            try
            {
                if(f.getType() == byte.class)
                    if(f.getByte(null) == b)
                    {
                        // The first byte field with this value and the _MODULE_ID suffix wins,
                        // with the suffix removed: X_MODULE_ID gives "X".
                        if(f.getName().endsWith("_MODULE_ID"))
                        {
                            String s = f.getName();
                            s = s.substring(0,s.indexOf("_MODULE_ID"));
                            moduleForByteCache.put(new Byte(b), s);
                            return s;
                        }
                    }
            }
            catch(IllegalAccessException iaex)
            {
                iaex.printStackTrace();
            }
        }
        
        moduleForByteCache.put(new Byte(b), "Unknown Module");
        return "Unknown Module";
    }
    
    protected static HashMap packetTypeForMajorMinorCache;
    /**
     * Finds the packet type name using reflection on the interfaces
     * declared in IRCPConstants, results are cached.
     * 
     * @param major
     * @param minor
     * @return
     */
    public static synchronized String packetTypeForMajorMinor(byte major, byte minor)
    {
        // Major and minor are packed into one key: major 2, minor 5 gives 2*256+5 = 517.
        Integer key = new Integer((IRCPUDPUtils.intify(major) * 256) + IRCPUDPUtils.intify(minor));
        if(packetTypeForMajorMinorCache == null)
            packetTypeForMajorMinorCache = new HashMap();
        else
        {
            String result = (String)packetTypeForMajorMinorCache.get(key);
            if(result != null) return result;
        }
        
        Class[] interfaces = IRCPConstants.class.getDeclaredClasses();
        Class theInterface = null;
        
        String majorName = null;
        for(int i=0;i<interfaces.length;i++)
        {
            Class potentialInterface = interfaces[i];
            
            try
            {
                Field majorTypeField = null;
                try
                {
                    majorTypeField = potentialInterface.getField("MAJOR_TYPE");
                }
                catch(java.lang.NoSuchFieldException e)
                {
                    //interface has no major type, skip it
                }
                if(majorTypeField != null)
                {
                    if(majorTypeField.getType() == byte.class)
                    {
                        if(majorTypeField.getByte(null) == major)
                        {
                            theInterface  = potentialInterface;
                            majorName = theInterface.getName();
                            break;
                        }
                    }
                }
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        
        if(theInterface == null)
        {
            // Misses are cached too, so an unknown pair is looked up only once.
            packetTypeForMajorMinorCache.put(key, "Unknown Packet");
            return "Unknown Packet";
        }
        String minorName = null;
        
        Field[] fields = theInterface.getFields();
        for(int i=0;i<fields.length;i++)
        {
            Field f = fields[i];
            try
            {
                if(f.getType() == byte.class)
                    if(f.getByte(null) == minor)
                    {
                        // MAJOR_TYPE is also a byte field of the interface and may share the
                        // minor's value, so it is skipped.
                        if(f.getName().equals("MAJOR_TYPE")) continue;
                        minorName = f.getName();
                        break;
                    }
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        // getName gives the binary name "Outer$Inner". Keeping from '$' on gives results like
        // "$Inner:NAME".
        String shortMajorName = majorName.substring(majorName.indexOf('$'),majorName.length());
        if(minorName == null) minorName = "UnknownMinor";
        String r = shortMajorName + ":" + minorName;
        packetTypeForMajorMinorCache.put(key, r);
        return r;
    }
}
