-- The word lists that KeepItClean reads when it is enabled.
CREATE TABLE IF NOT EXISTS keepitclean_words_allowed (
    rowid INT AUTO_INCREMENT PRIMARY KEY,
    word VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS keepitclean_words_offending (
    rowid INT AUTO_INCREMENT PRIMARY KEY,
    word VARCHAR(255) NOT NULL,
    action VARCHAR(64)
);
