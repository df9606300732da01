/*
 * Wraps one Uri as a Parcelable. writeToParcel writes the uri, and the Parcel constructor reads it
 * back. CREATOR calls that constructor when a DocumentField or an array of them is restored.
 */
package com.file.explorer.foundation.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document to send. Parcelable, so a list of them travels as an intent extra.
 */
public class DocumentField implements Parcelable {

    public final Uri uri;

    public DocumentField(Uri uri) {
        this.uri = uri;
    }

    protected DocumentField(Parcel in) {
        // This read must match writeToParcel, which writes only this field; the Uri class loader
        // lets the stored Uri be rebuilt.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentField> CREATOR = new Creator<DocumentField>() {
        @Override
        public DocumentField createFromParcel(Parcel in) {
            return new DocumentField(in);
        }

        @Override
        public DocumentField[] newArray(int size) {
            return new DocumentField[size];
        }
    };
}
