package com.evdabex.data.models;

// marker
public interface Reminder {
}
