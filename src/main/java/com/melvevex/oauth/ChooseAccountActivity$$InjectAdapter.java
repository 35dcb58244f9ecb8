/*
 * Dagger binding that builds ChooseAccountActivity with its no-argument constructor and fills its
 * _am field from an AccountManager binding. attach must run before get or injectMembers, because
 * accountManagerBinding stays null until the linker supplies it. getDependencies then reports that
 * binding as a members-injection dependency.
 */
package com.melvevex.oauth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates ChooseAccountActivity instances and injects their members
 */
public final class ChooseAccountActivity$$InjectAdapter
    extends Binding<ChooseAccountActivity>
    implements MembersInjector<ChooseAccountActivity>, Provider<ChooseAccountActivity>
{
    private Binding<AccountManager> accountManagerBinding;

    public ChooseAccountActivity$$InjectAdapter()
    {
        // Registers under both the provide key and the members/ key, so a request for the class or
        // only for its members resolves here; the false flag marks the binding as not a singleton.
        super("com.melvevex.oauth.ChooseAccountActivity", "members/com.melvevex.oauth.ChooseAccountActivity", false, ChooseAccountActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        accountManagerBinding = (Binding<AccountManager>) linker.requestBinding("com.melvevex.oauth.AccountManager", ChooseAccountActivity.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Only the members set is filled, because the constructor takes no arguments and nothing
        // is resolved when an instance is built.
        injectMembersBindings.add(accountManagerBinding);
    }

    @Override
    public ChooseAccountActivity get()
    {
        ChooseAccountActivity result = new ChooseAccountActivity();
        // Building and field injection are separate steps, so injectMembers alone can fill an
        // activity that the platform created.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ChooseAccountActivity object)
    {
        object._am = accountManagerBinding.get();
    }
}
