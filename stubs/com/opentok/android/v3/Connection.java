// Stand-in for the video SDK's native media layer (OpenTok v3, not served): one client's connection to a session.
package com.opentok.android.v3;

import java.util.Date;
import java.util.UUID;

public class Connection implements Comparable<Connection> {
    private final String id = UUID.randomUUID().toString();
    private final String data;
    private final Date creationTime = new Date();

    Connection(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    @Override
    public int compareTo(Connection other) {
        return id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Connection && id.equals(((Connection) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
