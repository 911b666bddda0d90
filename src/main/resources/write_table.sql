create table write_table (id integer);
