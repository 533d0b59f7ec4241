package androidx.databinding;

/**
 * What the data binding compiler generates for the app: DataBindingUtil looks this class up by name
 * and asks it for the binding of a layout. It hands on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zalrorel.winkchat.DataBinderMapperImpl());
    }
}
