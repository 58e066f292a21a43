// Part of the Philology stand-in: resources whose texts come from the repository of the current
// locale by resource name, falling back to the app's own.
package com.jcminarro.philology;

import android.content.res.Resources;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")
class PhilologyResources extends Resources {
    private final Resources base;

    PhilologyResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
        // This constructor takes the system class loader for the drawable classes named in XML
        // (framework ones such as the spinner's); use the base resources' loader instead.
        try {
            Field loader = Resources.class.getDeclaredField("mClassLoader");
            loader.setAccessible(true);
            loader.set(this, loader.get(base));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private f repository() {
        return Philology.INSTANCE.repositoryFor(base.getConfiguration().getLocales().get(0));
    }

    private String name(int id) {
        try {
            return base.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    CharSequence lookup(int id) {
        f repo = repository();
        String key = name(id);
        return repo == null || key == null ? null : repo.a(key);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence text = lookup(id);
        return text != null ? text : base.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        CharSequence text = lookup(id);
        return text != null ? text : base.getText(id, def);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return getText(id).toString();
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        f repo = repository();
        String key = name(id);
        // Only quantity 1 maps to "one" and every other count to "other", whatever the locale,
        // while Philology picks the keyword by the locale's plural rules.
        CharSequence text = repo == null || key == null ? null : repo.a(key, quantity == 1 ? "one" : "other");
        return text != null ? text : base.getQuantityText(id, quantity);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        f repo = repository();
        String key = name(id);
        CharSequence[] texts = repo == null || key == null ? null : repo.b(key);
        return texts != null && texts.length > 0 ? texts : base.getTextArray(id);
    }
}
