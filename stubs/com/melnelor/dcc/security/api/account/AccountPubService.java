// Stand-in for the maker's shared security API (com.melnelor.dcc.security): the account service published to other services.
package com.melnelor.dcc.security.api.account;

public interface AccountPubService {
}
