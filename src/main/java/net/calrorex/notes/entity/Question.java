package net.calrorex.notes.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One entry of the security question list. Kind 0 is a built-in question, 1 the user's own saved
 * question and 2 the "add your own" entry.
 */
public class Question implements Parcelable {
    public static final int KIND_PRESET = 0;
    public static final int KIND_CUSTOM = 1;
    public static final int KIND_ADD_CUSTOM = 2;

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
    private final String question;
    private final int kind;

    public Question(String question, int kind) {
        this.question = question;
        this.kind = kind;
    }

    protected Question(Parcel in) {
        question = in.readString();
        kind = in.readInt();
    }

    public String getQuestion() {
        return question;
    }

    public boolean isCustom() {
        return kind == KIND_CUSTOM;
    }

    public boolean isAddCustom() {
        return kind == KIND_ADD_CUSTOM;
    }

    /**
     * Text and kind together, so a question restored from a Parcel equals the list entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Question other = (Question) o;
        return kind == other.kind && Objects.equals(question, other.question);
    }

    @Override
    public int hashCode() {
        return Objects.hash(question, kind);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeInt(kind);
    }
}
