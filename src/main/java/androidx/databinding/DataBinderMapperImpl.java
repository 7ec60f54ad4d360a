package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name. It hands every layout on to the app's own
 * mapper, and through that one's dependencies to the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.miterix.phoenixplayer2.DataBinderMapperImpl());
  }
}
