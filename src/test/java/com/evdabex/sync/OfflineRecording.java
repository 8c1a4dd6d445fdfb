package com.evdabex.sync;

import app.data.EcgCursorFactory;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.data.models.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import storage.FileStorage;

/**
 * A 30 s single-lead recording kept on the device and not yet uploaded, stored the way the app
 * saves one: its event, its record, and its original and enhanced .atc files (a beat a second).
 */
public final class OfflineRecording {
    public static EcgRecord save() throws IOException {
        EcgRecord record = new EcgRecord();
        record.uuid = UUID.randomUUID().toString();
        record.dateRecorded = System.currentTimeMillis();
        record.durationMs = 30_000;
        Event event = new Event();
        event.setDirty(true);
        event.setDate(record.dateRecorded);
        event.setLocalId(UUID.randomUUID().toString());
        EcgCursorFactory dao = new EcgCursorFactory();
        record.eventRowId = dao.saveEvent(event).getId();
        record = dao.saveEcgRecord(record);
        int samples = 9_000;
        ByteBuffer atc = ByteBuffer.allocate(16 + 36 + 14 + 8 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        atc.put("ATC\0".getBytes()).putInt(1);
        atc.put("info".getBytes()).putInt(36).put(String.format("%-36s", record.uuid).getBytes());
        atc.put("fmt ".getBytes()).putInt(6).put((byte) 1).put((byte) 0).putShort((short) 300).putShort((short) 500);
        atc.put("ecg ".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            atc.putShort((short) (i % 300 < 10 ? 2000 : 0));
        }
        for (File file : new File[]{FileStorage.getRawAtcFile(record.uuid), FileStorage.getEnhancedAtcFile(record.uuid)}) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(atc.array());
            }
        }
        return record;
    }
}
