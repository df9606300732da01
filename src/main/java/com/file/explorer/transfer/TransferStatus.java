/*
 * Holds one transfer's id, direction, peer name, state, error and byte counts. The transfer's
 * thread sets the total, adds bytes as they are copied and records the outcome. setFailed stores
 * the error together with the Failed state. getProgress turns the two byte counts into a whole
 * percentage.
 */
package com.file.explorer.transfer;

/**
 * The state of one transfer as its notification shows it. The transfer's thread writes it and
 * NotificationHelper reads it, so the fields are volatile.
 */
public class TransferStatus
{
    public enum State
    {
        Connecting, Transferring, Failed, Succeeded
    }

    public enum Direction
    {
        Receive, Send
    }

    private final int id;
    private final Direction direction;
    private volatile String remoteDeviceName;
    private volatile State state = State.Connecting;
    private volatile String error;
    private volatile long transferredBytes;
    /**
     * This stays 0 until the header or the sender's first pass sets it, and getProgress reports 0
     * while it does.
     */
    private volatile long totalBytes;

    public TransferStatus(int id, Direction direction, String remoteDeviceName)
    {
        this.id = id;
        this.direction = direction;
        this.remoteDeviceName = remoteDeviceName;
    }

    public int getId()
    {
        return id;
    }

    public Direction getDirection()
    {
        return direction;
    }

    public String getRemoteDeviceName()
    {
        return remoteDeviceName;
    }

    public void setRemoteDeviceName(String remoteDeviceName)
    {
        this.remoteDeviceName = remoteDeviceName;
    }

    public State getState()
    {
        return state;
    }

    public void setState(State state)
    {
        this.state = state;
    }

    public String getError()
    {
        return error;
    }

    public void setFailed(String error)
    {
        // The error is written before the state, so a reader that sees Failed also sees the
        // message.
        this.error = error;
        this.state = State.Failed;
    }

    public long getTransferredBytes()
    {
        return transferredBytes;
    }

    public void addTransferredBytes(long count)
    {
        // The addition is a read followed by a write and is not atomic, so bytes must be added
        // from one thread, as Transfer.copy does on its transfer's thread.
        transferredBytes += count;
    }

    public void setTotalBytes(long totalBytes)
    {
        this.totalBytes = totalBytes;
    }

    /**
     * @return Percent done, 0 while the total is unknown or zero.
     */
    public int getProgress()
    {
        // Multiplying before dividing keeps small fractions. For 1500 of 4000 bytes, 150000 / 4000
        // gives 37, since integer division rounds down.
        return totalBytes > 0 ? (int) (transferredBytes * 100 / totalBytes) : 0;
    }

    public boolean isFinished()
    {
        return state == State.Failed || state == State.Succeeded;
    }
}
