/*
 * Contract for anything addressed by a URI id with a name and an optional description, implemented
 * by drivers and devices. Snapshot copies the three values from a source when it is built, so it
 * keeps those values even if the source later reports a different description. Its equality and
 * hash are based on name, id and description together.
 */
package com.belvitro.rfid.callback;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Identifiable {

    @NonNull
    Uri getId();

    @NonNull
    String getName();

    @Nullable
    String getDescription();

    class Snapshot implements Identifiable {
        private final String name;
        private final Uri id;
        private final String description;

        public Snapshot(@NonNull Identifiable source) {
            this.name = source.getName();
            this.id = source.getId();
            this.description = source.getDescription();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            // Requires the exact class, so an instance of a Snapshot subclass never equals a plain
            // Snapshot.
            if (other == null || Snapshot.class != other.getClass()) {
                return false;
            }

            final Snapshot that = (Snapshot) other;

            if (!name.equals(that.name)) {
                return false;
            }
            if (!id.equals(that.id)) {
                return false;
            }
            // Two null descriptions count as equal, and a null never equals a non-null
            // description.
            return description == null ?
                that.description == null :
                description.equals(that.description);
        }

        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + id.hashCode();
            // A null description contributes 0, consistent with equals treating two nulls as
            // equal.
            result = 31 * result + (description == null ? 0 : description.hashCode());
            return result;
        }

        @Nullable
        @Override
        public String getDescription() {
            return description;
        }

        @NonNull
        @Override
        public Uri getId() {
            return id;
        }

        @NonNull
        @Override
        public String getName() {
            return name;
        }
    }

}
