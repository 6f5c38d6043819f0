/*
 * Unchecked exception that adds nothing to RuntimeException; methods need not declare it.
 */
package unnamed;

public class StorageRuntimeException extends RuntimeException {

}
