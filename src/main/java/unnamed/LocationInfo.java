package unnamed;

/**
 * Created when a status carries a "location" object; holds nothing.
 */
public final class LocationInfo {
}
