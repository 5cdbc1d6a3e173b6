package zallazo;

/** The data that a DataSourceException was reading; the code names no member of it. */
public final class DataSpec
{
}
