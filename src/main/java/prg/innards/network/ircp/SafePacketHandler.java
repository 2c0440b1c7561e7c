package prg.innards.network.ircp;

import java.nio.ByteBuffer;

import prg.innards.Key;

public class SafePacketHandler extends IRCPUDPReceiver.PacketHandler
{
    private ByteBuffer tempDuringHandleCallBB;
    
    private ByteBuffer tempPassedToSafeHandleCallBB;
    
    public SafePacketHandler(String name, Key k,byte major,byte minor)
    {
        super(name, k,major,minor);
    }
    
    /**
     * skips the sub packet header and passes safeHandle a slice limited to
     * this sub packet's payload, then moves bb past the payload.
     * 
     * warning, the bb passed to safeHandle has no sub pack header,
     * so getSender only works when given that bb.
     */
    public void handle(ByteBuffer bb)
    {
        tempDuringHandleCallBB = bb;
        int length = IRCPUDPUtils.skipSubPacketHeader(bb);
        ByteBuffer newBB = bb.slice();
        tempPassedToSafeHandleCallBB = newBB;
        
        newBB.limit(length);
        
        safeHandle(newBB,length);
        tempPassedToSafeHandleCallBB = null;
        bb.position(bb.position() + length);
       
        tempDuringHandleCallBB = null;
    }
    
    public void safeHandle(ByteBuffer bb,int length)
    {
        //override to handle the sub packet payload
    }

    protected byte getSender(ByteBuffer bb)
    {
        if(bb != tempPassedToSafeHandleCallBB)
            throw new IllegalArgumentException("Error, in safe packet handlers"
     +" buffer is shortened, doesn't contain sender, hack to return sender"
     +" means you can only get sender for your own packet - pass in bb you received");
        return super.getSender(tempDuringHandleCallBB);
    }
}
