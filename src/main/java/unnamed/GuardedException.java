/*
 * Adds no members to StorageRuntimeException; only its type sets it apart.
 */
package unnamed;

public class GuardedException extends StorageRuntimeException {

}
