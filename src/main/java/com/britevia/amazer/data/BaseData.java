/*
 * Base of the parcelable data models, carrying a translate flag and translated text for every
 * subclass. A parcel holds the concrete class name, then these base fields, then each subclass's
 * fields, and CREATOR reads that name to rebuild the right subclass.
 */
package com.britevia.amazer.data;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

/**
 * Base of the data models. Subclasses write their fields after super.writeToParcel and read them
 * back in the same order after super.readFromParcel. The class name goes first, so CREATOR
 * rebuilds the concrete class through its no-argument constructor.
 */
public abstract class BaseData implements Parcelable {

    private boolean translate;
    private String translatedText;

    public boolean isTranslate() {
        return translate;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The name is written first and consumed by CREATOR before readFromParcel runs, which is
        // why readFromParcel starts at the flag.
        parcel.writeString(getClass().getName());
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        parcel.writeByte((byte) (translate ? 1 : 0));
        parcel.writeString(translatedText);
    }

    public void readFromParcel(Parcel parcel) {
        translate = parcel.readByte() != 0;
        translatedText = parcel.readString();
    }

    public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
        @Override
        public BaseData createFromParcel(Parcel parcel) {
            try {
                // The named class needs a declared no-argument constructor, and setAccessible lets
                // a private one work too; a missing class or constructor ends in
                // BadParcelableException.
                Constructor<?> constructor = Class.forName(parcel.readString(), true, BaseData.class.getClassLoader()).getDeclaredConstructor();
                constructor.setAccessible(true);
                BaseData data = (BaseData) constructor.newInstance();
                data.readFromParcel(parcel);
                return data;
            } catch (ReflectiveOperationException e) {
                throw new BadParcelableException(e);
            }
        }

        @Override
        public BaseData[] newArray(int size) {
            return new BaseData[size];
        }
    };
}
