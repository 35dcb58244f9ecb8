/*
 * Singleton that brokers contact reads and writes. Reads go straight to the local DAOs. Each write
 * calls the remote API on the io scheduler, stores the contact the server returns through
 * ContactDao, and then publishes a ContactUpdatedEvent on a subject. saveContact picks between
 * create and update from local state, and falls back to update when a create reports that the
 * email address is in use. Nothing happens until the returned Observable is subscribed, with one
 * exception: removeFromContactLists changes its argument immediately.
 */
package com.melvevex.quickview.data;

import android.database.Cursor;

import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contacts.ActionBy;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactListMetaData;
import com.melvevex.exception.MelveVexApiError;
import com.melvevex.quickview.contacts.errors.ContactEmailAddressAlreadyInUseError;
import com.melvevex.quickview.contacts.model.ContactsSortOrder;
import com.melvevex.quickview.data.dao.ContactDao;
import com.melvevex.quickview.data.dao.ContactListsDao;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@Singleton
public class ContactManager {

    /**
     * PublishSubject gives each subscriber only the events emitted after it subscribes; there is
     * no replay.
     */
    private final PublishSubject<ContactUpdatedEvent> contactUpdatedSubject = PublishSubject.create();
    private final PublishSubject<ContactListUpdatedEvent> contactListUpdatedSubject = PublishSubject.create();

    private final AppConnectApi api;
    private final ContactDao contactDao;
    private final ContactListsDao contactListsDao;


    @Inject
    public ContactManager(AppConnectApi api, ContactDao contactDao, ContactListsDao contactListsDao) {
        this.api = api;
        this.contactDao = contactDao;
        this.contactListsDao = contactListsDao;
    }

    public Observable<ContactUpdatedEvent> observeContactUpdates() {
        // Delivery is moved to the Android main thread, so subscribers can touch views directly.
        return contactUpdatedSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ContactListUpdatedEvent> observeContactListUpdates() {
        // subscribeOn only moves the subscription step to the main thread; events are still
        // delivered on whichever thread emits them.
        return contactListUpdatedSubject.subscribeOn(AndroidSchedulers.mainThread());
    }

    public ContactList[] getContactLists() {
        return contactListsDao.getContactLists();
    }

    public Observable<Cursor> queryContacts(ContactsSortOrder sortOrder) {
        return contactDao.observeContacts(sortOrder);
    }

    /**
     * Contacts already stored locally are updated. Otherwise a create is tried, and an update is
     * used instead if the create fails with the email-in-use error.
     */
    public Observable<Contact> saveContact(final Contact contact) {
        Observable<Contact> result;
        // Whether the contact ID is already in the local table decides between update and create;
        // the server is not asked.
        if (contactDao.contactExists(contact.getId())) {
            result = updateContact(contact);
        } else {
            result = createContact(contact).onErrorResumeNext(new Func1<Throwable, Observable<? extends Contact>>() {
                @Override
                public Observable<? extends Contact> call(Throwable throwable) {
                    // Any other failure is passed on unchanged as an error.
                    return throwable instanceof ContactEmailAddressAlreadyInUseError ? updateContact(contact)
                            : Observable.<Contact>error(throwable);
                }
            });
        }
        return result;
    }

    public Observable<Contact> createContact(final Contact contact) {
        // The create is sent with ActionBy.ACTION_BY_OWNER.
        return api.observeCreateContact(ActionBy.ACTION_BY_OWNER, contact)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only MelveVexApiError failures are checked. A 409 response code makes
                        // the action throw ContactEmailAddressAlreadyInUseError, and every other
                        // error passes through untouched.
                        if (throwable instanceof MelveVexApiError) {
                            MelveVexApiError apiError = (MelveVexApiError) throwable;
                            if (apiError.getResult().getResponseCode() == 409) {
                                // Email address already in use
                                throw new ContactEmailAddressAlreadyInUseError();
                            }
                        }
                    }
                })
                .doOnNext(new Action1<Contact>() {
                    @Override
                    public void call(Contact createdContact) {
                        // The contact is stored before the event is published, so a subscriber
                        // that reads the DAO on the event sees the new row.
                        contactDao.saveContact(createdContact);
                        contactUpdatedSubject.onNext(new ContactUpdatedEvent(createdContact));
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<Contact> updateContact(final Contact contact) {
        return api.observeUpdateContact(contact)
                .doOnNext(new Action1<Contact>() {
                    @Override
                    public void call(Contact updatedContact) {
                        contactDao.saveContact(updatedContact);
                        contactUpdatedSubject.onNext(new ContactUpdatedEvent(updatedContact));
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<Contact> removeFromContactLists(final Contact contact) {
        // The caller's Contact object is changed right away, when this method is called and not on
        // subscribe. It keeps the empty list-membership array even if the update later fails or is
        // never subscribed.
        contact.setContactLists(new ContactListMetaData[0]);
        return api.observeUpdateContact(contact)
                .doOnNext(new Action1<Contact>() {
                    @Override
                    public void call(Contact updatedContact) {
                        contactDao.saveContact(updatedContact);
                        contactUpdatedSubject.onNext(new ContactUpdatedEvent(updatedContact));
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
