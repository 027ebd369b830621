// Stand-in for StationAPI's Identifier: "namespace:path", equal for equal strings.
package net.modificationstation.stationapi.api.util;

public final class Identifier {
    private final String id;

    private Identifier(String id) {
        this.id = id;
    }

    /**
     * The string is stored as given, unlike StationAPI's Identifier, which splits it into
     * namespace and path.
     */
    public static Identifier of(String id) {
        return new Identifier(id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && ((Identifier) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
