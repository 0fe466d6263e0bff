// Stand-in for the PubMatic SDK's bid loader factory type.
package base;

public interface LoaderFactory<T> {
}
