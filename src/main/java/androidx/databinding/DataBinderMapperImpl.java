package androidx.databinding;

/** Stands in for the generated module mapper that DataBindingUtil loads by name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.britevia.amazer.DataBinderMapperImpl());
        addMapper("app.welrara.binding");
    }
}
