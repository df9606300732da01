/*
 * Carries a discovered peer's advertised name, address and port between components as a
 * Parcelable. The parcel holds three values in a fixed order: the name as a string, the raw
 * address bytes and the port. The Parcel constructor must read them back in that same order.
 */
package com.file.explorer.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A peer found through NSD: the name it advertises and where its server listens.
 */
public class Device implements Parcelable
{
    private final String name;
    private final InetAddress address;
    private final int port;

    public Device(String name, InetAddress address, int port)
    {
        this.name = name;
        this.address = address;
        this.port = port;
    }

    protected Device(Parcel in)
    {
        name = in.readString();
        // InetAddress.getByAddress rejects a byte array whose length is neither 4 nor 16, and then
        // the device is rebuilt with a null address.
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByAddress(in.createByteArray());
        } catch (UnknownHostException e) {
            inetAddress = null;
        }
        address = inetAddress;
        port = in.readInt();
    }

    public String getName()
    {
        return name;
    }

    public InetAddress getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        // Only the raw bytes are written, so the host name the address may have carried is not
        // kept.
        dest.writeByteArray(address.getAddress());
        dest.writeInt(port);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>()
    {
        @Override
        public Device createFromParcel(Parcel in)
        {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size)
        {
            return new Device[size];
        }
    };
}
