// Stand-in for Philology (com.jcminarro.philology): texts of the app replaced at run time by
// those of a repository, per locale. wrap() gives a context whose resources read the repository
// first; PhilologyInterceptor does the same for views inflated with texts from resources.
package com.jcminarro.philology;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Philology {
    public static final Philology INSTANCE = new Philology();

    private g factory;
    private final Map<Locale, f> repositories = new HashMap<>();

    private Philology() {
    }

    public void init(g factory) {
        this.factory = factory;
        repositories.clear();
    }

    synchronized f repositoryFor(Locale locale) {
        if (factory == null) {
            return null;
        }
        f repository = repositories.get(locale);
        if (repository == null) {
            repository = factory.a(locale);
            repositories.put(locale, repository);
        }
        return repository;
    }

    public ContextWrapper wrap(Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (resources == null) {
                    Resources own = super.getResources();
                    try {
                        resources = new PhilologyResources(own);
                    } catch (RuntimeException e) {
                        resources = own;
                    }
                }
                return resources;
            }
        };
    }
}
