/*
 * An empty subclass of StorageRuntimeException, told apart only by its type.
 */
package unnamed;

public class TaskGuardException extends StorageRuntimeException {

}
