/*
 * An empty subclass of StorageRuntimeException, told apart only by its type.
 */
package unnamed;

public class ParseGuardException extends StorageRuntimeException {

}
