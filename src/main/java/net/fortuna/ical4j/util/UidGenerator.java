package net.fortuna.ical4j.util;

import java.net.SocketException;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.property.Uid;

/**
 * Utility class to generate new UIDs for calendar components. The generator works by
 * generating a unique identifier based on the system's current time and network address.
 *
 * This implementation of <code>UidGenerator</code> makes use of an
 * external <code>HostInfo</code> instance that provides the hostname
 * for the UID.
 */
public class UidGenerator {
    static Class classLock;

    /**
     * Last timestamp issued, shared by every instance and read or written only while holding the
     * lock on the class object.
     */
    private static long lastMillis;

    private final HostInfo hostInfo;

    private final String suffix;

    /**
     * Constructs a new UID generator using internet host details.
     *
     * @param suffix
     *            a suffix to add to the end of generated UID strings
     * @throws SocketException
     *             where an error occurs constructing the hostInfo instance
     */
    public UidGenerator(String suffix) throws SocketException {
        this(new InetAddressHostInfo(), suffix);
    }

    /**
     * Constructs a new UID generator using the specified host details.
     *
     * @param hostInfo
     *            the host details to append to the end of the generated UID
     * @param suffix
     *            a suffix to add to the end of generated UID strings
     */
    public UidGenerator(HostInfo hostInfo, String suffix) {
        this.hostInfo = hostInfo;
        this.suffix = suffix;
    }

    /**
     * Generate a new UID property instance.
     *
     * @return a new UID property
     */
    public Uid generateUid() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(uniqueTimestamp());
        buffer.append('-');
        buffer.append(suffix);
        // The host part is added only when host details were given; a null suffix is appended as
        // the text "null".
        if (hostInfo != null) {
            buffer.append('@');
            buffer.append(hostInfo.getHostName());
        }
        return new Uid(buffer.toString());
    }

    /**
     * Obtain the current system time as a UTC timestamp, at least one second later
     * than the last one returned, suitable for appending to a UID.
     *
     * @return a UTC timestamp
     */
    private static DateTime uniqueTimestamp()
    {
    	// Lazily loads this class's own Class object to serve as the lock; a racing first call
    	// gets the same object.
    	if (classLock == null) {
            try {
                classLock = Class.forName("net.fortuna.ical4j.util.UidGenerator");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
    	
        long currentTime;
    	synchronized (classLock) {
            currentTime = System.currentTimeMillis();
            // ensure that the returned timestamp is one second later than the
            // last...
            if (currentTime < lastMillis) {
                currentTime = lastMillis;
            }

            // Forces a gap of at least one second, e.g. last 5000, clock 5400 gives 6400; clock
            // 4000 gives 6000.
            if (currentTime - lastMillis < 1000)
            {
                currentTime += 1000;
            }
            lastMillis = currentTime;
        }

        DateTime time = new DateTime(currentTime);
        time.setUtc(true);
        return time;
    }
}
