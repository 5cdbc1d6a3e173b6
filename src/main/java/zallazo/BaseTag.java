/*
 * Abstract class with no members; subclasses inherit only the type.
 */
package zallazo;

public abstract class BaseTag
{
}
