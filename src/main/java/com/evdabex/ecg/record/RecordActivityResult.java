/*
 * Parcelable result of a recording screen: an ECG plus a read-only list of permission errors.
 * writeToParcel writes the ECG as a Serializable and then the errors as enum names. The parcel
 * constructor reads them back in the same order and maps each name through
 * PermissionType.fromName.
 */
package com.evdabex.ecg.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.api.EvdaBexEcg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordActivityResult implements Parcelable {
    public static final Parcelable.Creator<RecordActivityResult> CREATOR = new Parcelable.Creator<RecordActivityResult>() {
        @Override
        public RecordActivityResult createFromParcel(Parcel in) {
            return new RecordActivityResult(in);
        }

        @Override
        public RecordActivityResult[] newArray(int size) {
            return new RecordActivityResult[size];
        }
    };
    private EvdaBexEcg successfulResult;
    private List<PermissionType> errors;

    public RecordActivityResult(EvdaBexEcg result, List<PermissionType> errors) {
        successfulResult = result;
        // This wraps the caller's list rather than copying it, so later changes to that list show
        // through; a null list throws NullPointerException.
        this.errors = Collections.unmodifiableList(errors);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "RecordActivityResult{" +
                "successfulResult=" + successfulResult +
                ", errors=" + errors +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(successfulResult);

        // Names, not ordinals, are written, so reading depends on fromName recognising each
        // constant's name.
        List<String> errorTypes = new ArrayList<>();
        for (PermissionType error : errors) {
            errorTypes.add(error.name());
        }

        parcel.writeStringList(errorTypes);
    }

    protected RecordActivityResult(Parcel in) {
        // The serialized object must be an EvdaBexEcg, or this cast throws ClassCastException.
        successfulResult = (EvdaBexEcg) in.readSerializable();

        List<String> errorNames = new ArrayList<>();
        List<PermissionType> result = new ArrayList<>();
        in.readStringList(errorNames);
        for (String name : errorNames) {
            result.add(PermissionType.fromName(name));
        }

        this.errors = Collections.unmodifiableList(result);
    }
}
