// Stand-in for the host platform's property contract (the real platform can't be had).
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
