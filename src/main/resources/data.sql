-- 初始数据；MERGE ... KEY(guid) 使再次执行不改变任何数据。
MERGE INTO realm_entity (guid, realm_name, sort_no) KEY(guid) VALUES ('realm-default', '默认域', 1);

MERGE INTO user_entity (guid, login_name, user_name, login_pwd, realm_guid, user_type, state, is_locked, send_auth_code, in_staff, sort_no)
    KEY(guid) VALUES ('user-admin', 'admin', '管理员', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'realm-default', 1, 1, 0, TRUE, 1, 1);

MERGE INTO realm_manager_entity (guid, realm_guid, user_guid) KEY(guid) VALUES ('rm-admin-default', 'realm-default', 'user-admin');
MERGE INTO realm_manager_entity (guid, realm_guid, user_guid) KEY(guid) VALUES ('rm-admin-public', NULL, 'user-admin');

MERGE INTO role_entity (guid, role_name, role_type, mutex_type, realm_guid, sort_no) KEY(guid) VALUES ('role-sysadmin', '系统管理员', 1, 0, NULL, 1);
MERGE INTO role_entity (guid, role_name, role_type, mutex_type, realm_guid, sort_no) KEY(guid) VALUES ('role-clerk', '科员', 2, 0, 'realm-default', 2);

MERGE INTO dictionary_entity (guid, type, name, mark, sort_no) KEY(guid) VALUES ('dict-government', '8', '行政机关', 'government', 1);
MERGE INTO dictionary_entity (guid, type, name, mark, sort_no) KEY(guid) VALUES ('dict-institution', '8', '事业单位', 'institution', 2);

MERGE INTO field_validate_definition_entity (guid, entity_name, field_name, field_label, required, max_length)
    KEY(guid) VALUES ('fv-role-name', '角色', 'roleName', '角色名称', TRUE, 50);
