/*
 * Marker interface with no methods; implementing it only adds the type.
 */
package zallazo;

public interface Tag
{
}
